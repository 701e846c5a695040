// Stand-in for OkServer's OkDownload (com.lzy.net:okserver, not served by any registry): makes
// download tasks; the members this project calls.
package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

public class OkDownload {

    public static DownloadTask request(String tag, GetRequest<File> request) {
        return new DownloadTask(tag, request);
    }
}
