/*
 * Describes the downloadable city and dream files, each wrapped in VerData and giving a file name,
 * MD5 and download URL.
 */
package com.rj.huangli.http.entity

import com.rj.huangli.http.entity.base.VerData

class DBFileEntity(
    var cityFile: VerData<DBFileItem>? = null,
    var dreamFile: VerData<DBFileItem>? = null,
) {
    class DBFileItem(
        var fileName: String? = null,
        var md5: String? = null,
        var downloadUrl: String? = null,
    )
}
