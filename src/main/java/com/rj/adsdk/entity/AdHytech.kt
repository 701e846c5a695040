/*
 * Models an ad response and its snippets, which can be passed between components as Parcels, and
 * decides what a click on a snippet does. AdHytech holds status fields and an Ads holder whose
 * NativeMaterial keeps each snippet as a raw string. BaseSnippet and VideoSnippet carry creative
 * URLs and tracking URL lists; Ext adds app download details and StepImp pairs a time with
 * impression URLs. A click takes one of three paths: open the already installed app by deep link,
 * download the APK with tracking and an MD5 check, or open the landing page in a web view. Each
 * Parcel constructor must read fields in exactly the order its writeToParcel writes them, and
 * subclasses append their fields after the base ones.
 */
package com.rj.adsdk.entity

import app.ads.util.LinkOpener
import app.ads.util.ToastCompat
import app.download.DownloadCallback
import app.download.DownloadListenerAdapter
import app.download.DownloadTask
import app.download.Downloader
import app.net.api.ApiService
import ad.tracking.AdParamsBuilder
import ad.tracking.StrategyRequest
import app.util.AdUtils
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlin.contracts.ExperimentalContracts

/**
 * Hytech 的广告数据
 *
 */
class AdHytech {
    var success = false
    var code = 0
    var message: String? = null
    var ads: Ads? = null
    var search_id: String? = null

    class Ads {
        var material_type = 0
        var native_material: NativeMaterial? = null
    }

    open class BaseSnippet : Parcelable {
        var url: String? = null
        var c_url: String? = null
        var width = 0
        var height = 0
        var imp: List<String>? = null
        var clk: List<String>? = null
        var title: String? = null
        var desc: String? = null
        var dp_url: String? = null
        var dp_clk: List<String>? = null
        var ext_urls: List<String>? = null
        var price = 0
        var download_begin_monitor: List<String>? = null
        var download_end_monitor: List<String>? = null
        var installation_begin_monitor: List<String>? = null
        var installation_end_monitor: List<String>? = null
        var ext: Ext? = null

        constructor() {}
        constructor(parcel: Parcel) {
            url = parcel.readString()
            c_url = parcel.readString()
            width = parcel.readInt()
            height = parcel.readInt()
            imp = parcel.createStringArrayList()
            clk = parcel.createStringArrayList()
            title = parcel.readString()
            desc = parcel.readString()
            dp_url = parcel.readString()
            dp_clk = parcel.createStringArrayList()
            ext_urls = parcel.createStringArrayList()
            price = parcel.readInt()
            download_begin_monitor = parcel.createStringArrayList()
            download_end_monitor = parcel.createStringArrayList()
            installation_begin_monitor = parcel.createStringArrayList()
            installation_end_monitor = parcel.createStringArrayList()
            ext = parcel.readParcelable(Ext::class.java.classLoader)
            fileRename = parcel.readString()
        }

        /**
         * Null and blank entries are dropped before counting, so a list holding only blank strings
         * counts as having no impression URL.
         */
        private fun isImpValid(reports: List<String>?): Boolean{
            // 至少有一个非空白的曝光上报地址
            return reports?.run {
                filter { !it.isNullOrBlank() }
            }.run {
                AdUtils.safeSize(this) > 0
            }
        }

        /**
         * A snippet counts as usable only with a non-empty click URL and at least one non-blank
         * impression URL; it is open so subclasses can widen the check.
         */
        open fun isValid(): Boolean {
            return !c_url.isNullOrEmpty() && isImpValid(imp)
        }

        /**
         * Streams the file in 8 KB chunks, so the whole APK is never held in memory, then compares
         * the lowercase hex digest with the trimmed expected value, ignoring case. A null or blank
         * expected hash, or an IOException such as a missing file, gives false.
         */
        private fun fileMd5Matches(path: String, expected: String?): Boolean {
            if (expected.isNullOrBlank()) return false
            return try {
                val digest = MessageDigest.getInstance("MD5")
                File(path).inputStream().use { input ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        digest.update(buffer, 0, read)
                    }
                }
                val actual = digest.digest().joinToString("") { "%02x".format(it) }
                actual.equals(expected.trim(), ignoreCase = true)
            } catch (e: IOException) {
                false
            }
        }

        /**
         * 处理广告点击事件
         * @param width 点击传的宽度
         * @param height 点击传的高度
         * @param downX down事件x坐标
         * @param downY down事件y坐标
         * @param upX up事件x坐标
         * @param upY up事件y坐标
         * @param downloadListener 下载回调
         */
        @ExperimentalContracts
        fun dealClickAction(
            context: Context?,
            width: Int,
            height: Int,
            downX: Float,
            downY: Float,
            upX: Float,
            upY: Float,
            downloadListener: DownloadCallback?
        ) {
            // This is a download ad whose package is already on the device, so the deep-link click
            // URLs are reported and the app is opened through dp_url instead of downloading again.
            if (ext?.hasDownloadInfo() == true && AdUtils.isPackageInstalled(ext?.apppackage)) {
                AdParamsBuilder.reportClickUrls(dp_clk, width, height, downX, downY, upX, upY)
                LinkOpener.openExternalApp(context, dp_url)
            } else if(ext?.hasDownloadInfo() == true) {
                // Set before the download starts so the callbacks below can tell this task's file
                // by its path ending; it is also parcelled, so a copy keeps it.
                fileRename = Downloader.apkFileName(c_url)
                LinkOpener.openAdUrl(context, c_url, object : DownloadListenerAdapter() {
                    override fun onPrepared(task: DownloadTask?) {
                        super.onPrepared(task)
                        // True only when the task path is known and ends with fileRename; a null
                        // fileRename turns into an empty suffix, which every path matches.
                        if (task?.filePath?.endsWith(fileRename ?: "")?.not() == false) {
                            download_begin_monitor?.takeIf { list ->
                                list?.isNotEmpty() == true
                            }?.forEach { url ->
                                if (null == url) return@forEach
                                // Null entries are skipped, and each remaining download-begin URL
                                // gets its own request.
                                ApiService.instance.api.fetchConfig(url).enqueue(StrategyRequest())
                            }
                        }
                        // Success is reported once the download is prepared, before any bytes are
                        // verified, and whether or not the path check above passed.
                        downloadListener?.onSuccess(ext?.apppackage)
                    }

                    override fun onComplete(task: DownloadTask?) {
                        super.onComplete(task)
                        // Completed tasks whose path does not end with fileRename are ignored
                        // without any callback.
                        task?.filePath?.takeIf { it.endsWith(fileRename ?: "") }?.run {
                            // A hash mismatch counts as a failed download and returns before
                            // install and before any end or install tracking fires.
                            if (!fileMd5Matches(this, ext?.appmd5)) {
                                ToastCompat.showToast("下载失败")
                                downloadListener?.onFailed(ext?.apppackage)
                                return@run
                            }
                            // After install is requested, download-end and install-begin URLs are
                            // sent; installation_end_monitor is not requested here but handed to
                            // the listener with the package name.
                            AdUtils.installApk(this)
                            download_end_monitor?.takeIf { list ->
                                list?.isNotEmpty() == true
                            }?.forEach {
                                if (null == it) return@forEach
                                ApiService.instance.api.fetchConfig(it).enqueue(StrategyRequest())
                            }
                            installation_begin_monitor?.takeIf { list ->
                                list?.isNotEmpty() == true
                            }?.forEach {
                                if (null == it) return@forEach
                                ApiService.instance.api.fetchConfig(it).enqueue(StrategyRequest())
                            }
                            downloadListener?.onSuccessWithPaths(ext?.apppackage, installation_end_monitor)
                        }
                    }

                    // Any download failure shows the same toast as a hash mismatch and reports the
                    // package name.
                    override fun onFailed(task: DownloadTask?, reason: String?) {
                        super.onFailed(task, reason)
                        ToastCompat.showToast("下载失败")
                        downloadListener?.onFailed(ext?.apppackage)
                    }
                })
            } else {
                // Ads without complete download info report the normal click URLs with the click
                // size and coordinates, then open c_url in a web view.
                AdParamsBuilder.reportClickUrls(clk, width, height, downX, downY, upX, upY)
                LinkOpener.openInWebView(context, c_url)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The order here must match the Parcel constructor field for field, with fileRename last;
         * a mismatch shifts every later read.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(url)
            dest.writeString(c_url)
            dest.writeInt(width)
            dest.writeInt(height)
            dest.writeStringList(imp)
            dest.writeStringList(clk)
            dest.writeString(title)
            dest.writeString(desc)
            dest.writeString(dp_url)
            dest.writeStringList(dp_clk)
            dest.writeStringList(ext_urls)
            dest.writeInt(price)
            dest.writeStringList(download_begin_monitor)
            dest.writeStringList(download_end_monitor)
            dest.writeStringList(installation_begin_monitor)
            dest.writeStringList(installation_end_monitor)
            dest.writeParcelable(ext, flags)
            dest.writeString(fileRename)
        }

        /**
         * The file name that a downloaded APK path must end with; it stays null until a download
         * click sets it.
         */
        var fileRename:String?=null

        /**
         * Rebuilds only the base fields; VideoSnippet has its own CREATOR that also reads its
         * extra fields.
         */
        companion object CREATOR : Parcelable.Creator<BaseSnippet> {
            override fun createFromParcel(parcel: Parcel): BaseSnippet {
                return BaseSnippet(parcel)
            }

            override fun newArray(size: Int): Array<BaseSnippet?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Adds logo, duration and timed impression data to the base snippet.
     */
    class VideoSnippet : BaseSnippet {
        var logo_url: String? = null
        var video_logo: String? = null
        var duration = 0
        var video_imp: List<StepImp>? = null

        constructor() : super() {}
        /**
         * Base fields are read first, matching writeToParcel, which calls super before writing the
         * video fields.
         */
        constructor(parcel: Parcel) : super(parcel) {
            logo_url = parcel.readString()
            video_logo = parcel.readString()
            duration = parcel.readInt()
            // The StepImp companion is its Parcelable.Creator, so each list element is rebuilt
            // through StepImp's Parcel constructor.
            video_imp = parcel.createTypedArrayList(StepImp)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(logo_url)
            dest.writeString(video_logo)
            dest.writeInt(duration)
            dest.writeTypedList(video_imp)
        }

        fun isSupportFormat(): Boolean {
            // Checks url, not c_url, ignoring case: "clip.MP4" passes, "clip.mp4?x=1" fails
            // because of the query, and a null url gives false.
            return url?.endsWith(".mp4", true) == true || url?.endsWith(".avi", true) == true
        }

        companion object CREATOR : Parcelable.Creator<VideoSnippet> {
            override fun createFromParcel(parcel: Parcel): VideoSnippet {
                return VideoSnippet(parcel)
            }

            override fun newArray(size: Int): Array<VideoSnippet?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Snippets are kept here as raw strings and are not parsed by this class.
     */
    class NativeMaterial {
        var type = 0
        var text_icon_snippet: String? = null
        var image_snippet: String? = null
        var video_snippet: String? = null
        var interaction_type = 0
        var ext: String? = null
    }

    /**
     * Pairs a time value with the impression URLs tied to it.
     */
    class StepImp : Parcelable {
        var time = 0
        var imp_url: List<String>? = null

        constructor() {}
        constructor(parcel: Parcel) {
            time = parcel.readInt()
            imp_url = parcel.createStringArrayList()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(time)
            dest.writeStringList(imp_url)
        }

        companion object CREATOR : Parcelable.Creator<StepImp> {
            override fun createFromParcel(parcel: Parcel): StepImp {
                return StepImp(parcel)
            }

            override fun newArray(size: Int): Array<StepImp?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * App details for download ads; the download path takes appmd5 as the expected hash of the
     * APK.
     */
    class Ext : Parcelable {
        var appname: String? = null
        var appmd5: String? = null
        var apppackage: String? = null
        var wx_name: String? = null
        var wx_url: String? = null

        constructor() {}
        constructor(parcel: Parcel) {
            appname = parcel.readString()
            appmd5 = parcel.readString()
            apppackage = parcel.readString()
            wx_name = parcel.readString()
            wx_url = parcel.readString()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * All three of name, package and MD5 must be non-blank; the wx fields play no part, so an
         * ad missing any of the three falls to the web view path.
         */
        fun hasDownloadInfo() =
            appname.isNullOrBlank().not() && apppackage.isNullOrBlank().not() && appmd5.isNullOrBlank()
                .not()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(appname)
            dest.writeString(appmd5)
            dest.writeString(apppackage)
            dest.writeString(wx_name)
            dest.writeString(wx_url)
        }

        companion object CREATOR : Parcelable.Creator<Ext> {
            override fun createFromParcel(parcel: Parcel): Ext {
                return Ext(parcel)
            }

            override fun newArray(size: Int): Array<Ext?> {
                return arrayOfNulls(size)
            }
        }
    }
}
