/*
 * Wraps a payload of any type together with an Int ver.
 */
package com.rj.adsdk.entity

class VerData<T>(
    var ver: Int,
    var data: T
)
