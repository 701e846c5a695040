/*
 * Mutable result of preloading one URL: ready flag, code, size.
 */
package app.ads.util

class PreloadStatus(
    var url: String,
    var ready: Boolean,
    var code: Int,
    var size: Int
)
