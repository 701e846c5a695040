/*
 * Holds an ad response (a code, an id and a list of AdItem entries, each with media, app-download
 * details and lists of tracking URLs) and routes a click on one item. dealClickAction first
 * reports the click trackers. It then picks one of three paths by action and by whether
 * download_app_bundle is installed: download the APK through LinkOpener with a listener that
 * reports download and install trackers; try the deeplink, with its own trackers and a web
 * fallback; or open target_url in a web view. isDownload uses the same test as the first path.
 */
package com.rj.adsdk.entity

import app.download.DownloadCallback
import app.download.DownloadListenerAdapter
import app.download.DownloadTask
import app.download.Downloader
import app.ads.util.LinkOpener
import app.ads.util.ToastCompat
import ad.tracking.XyRequester
import app.util.AdUtils
import android.content.Context

/**
 * 广告事件数据格式
 */
class AdXy {

    var xyCode: Int = 0

    var ads: List<AdItem>? = null

    var id: String? = null

    /**
     * Every field is a mutable property with a default, so an item that is only partly filled
     * reads 0 for numbers and null for lists. The lists are passed to XyRequester.reportXyUrls as
     * they are, null included.
     */
    class AdItem {
        //广告自身预算系数
        var price: Float = 0f

        //广告创意id
        var creative_id: String? = null

        //广告id
        var ad_id: String? = null

        //点击地址
        var target_url: String? = null

        //动作类型：1 内嵌网页，2 打开浏览器，6 下载，7 使用deeplink
        var action: Int = 0

        //点击监测
        var click_trackers: List<String>? = null

        //曝光监测
        var impression_trackers: List<String>? = null

        //下载完成监测
        var download_ended_trackers: List<String>? = null

        //手机未安装监测
        var deeplink_app_not_installed_trackers: List<String>? = null

        //手机已安装监测
        var deeplink_app_installed_trackers: List<String>? = null

        //调用成功监测
        var deeplink_app_invoke_success_trackers: List<String>? = null

        //调用失败监测
        var deeplink_app_invoke_failed_trackers: List<String>? = null

        //deeplink 链接
        var deeplink_url: String? = null

        //下载开始监测
        var download_begin_trackers: List<String>? = null

        //安装开始监测
        var install_begin_trackers: List<String>? = null

        //安装完成监测
        var install_ended_trackers: List<String>? = null

        //广告图标
        var icon: AdImage? = null

        //原生小图列表
        var images: List<AdImage>? = null

        //html 地址
        var html_url: String? = null

        //html 片段
        var html_snippet: String? = null

        //广告logo
        var logo: AdImage? = null

        //点赞
        var likes: String? = null

        //下载
        var downloads: String? = null

        //评分
        var ratings: String? = null

        //下载安装包大小单位字节
        var download_app_size: Int = 0

        //安装包名称
        var download_app_name: String? = null

        //按钮文字
        var button_text: String? = null

        //安装包bundle
        var download_app_bundle: String? = null

        //安装包版本号
        var download_app_version: String? = null

        //广告标题（文字）
        var title: String? = null

        //描述（开屏描述）
        var description: String? = null

        //广告二标题（文字）
        var subtitle: String? = null

        //广告主名称
        var advertiser_name: String? = null

        //视频
        var video: AdVideo? = null

        //视频封面图
        var video_cover: AdImage? = null

        //视频开始播放跟踪
        var video_play_begin_trackers: List<String>? = null

        //视频播放中断的跟踪
        var video_play_break_trackers: List<String>? = null

        //视频播放结束的跟踪
        var video_play_ended_trackers: List<String>? = null

        //广告素材宽度
        var width: Int = 0

        //广告素材高度
        var height: Int = 0


        /**
         * The touch coordinates go only with the click report; every later report passes just
         * price. downloadListener may be null, in which case only the reports and the navigation
         * take place.
         */
        fun dealClickAction(
            context: Context?,
            downX: Float,
            downY: Float,
            upX: Float,
            upY: Float,
            downloadListener: DownloadCallback?
        ) {
            // 点击上报
            XyRequester.reportXyUrls(click_trackers, price, downX, downY, upX, upY)
            // Download path: action 6 and the bundle is not installed. An action-6 item whose
            // bundle is already installed falls into the second branch and is handled as a
            // deeplink instead.
            if (action == ACTION_TYPE_DOWNLOAD && !AdUtils.isPackageInstalled(
                    download_app_bundle
                )
            ) {
                // Computed once, before the download starts, so the callbacks below can match the
                // finished file against the name derived from target_url.
                val apkName = Downloader.apkFileName(target_url)
                LinkOpener.openAdUrl(context, target_url, object : DownloadListenerAdapter() {
                    override fun onComplete(task: DownloadTask?) {
                        super.onComplete(task)
                        val filePath = task?.filePath
                        // Only a file whose path ends with apkName counts as this ad's APK.
                        // Otherwise the install, the download-ended and install-begin reports and
                        // onSuccessWithPaths are all skipped.
                        val path = filePath?.takeIf { it.endsWith(apkName ?: "") }
                        if (path != null) {
                            AdUtils.installApk(path)
                            XyRequester.reportXyUrls(download_ended_trackers, price)
                            XyRequester.reportXyUrls(install_begin_trackers, price)
                            // install_ended_trackers are not reported here; they are passed to the
                            // listener together with the bundle.
                            downloadListener?.onSuccessWithPaths(
                                download_app_bundle,
                                install_ended_trackers
                            )
                        }
                    }

                    override fun onPrepared(task: DownloadTask?) {
                        super.onPrepared(task)
                        val filePath = task?.filePath
                        val path = filePath?.takeIf { it.endsWith(apkName ?: "") }
                        if (path != null) {
                            XyRequester.reportXyUrls(download_begin_trackers, price)
                        }
                        // Called whether or not the path matched, unlike the download-begin report
                        // above.
                        downloadListener?.onSuccess(download_app_bundle)
                    }

                    override fun onFailed(task: DownloadTask?, cause: String?) {
                        super.onFailed(task, cause)
                        // On failure only the toast and onFailed run; no tracker list is reported.
                        ToastCompat.showToast("下载失败")
                        downloadListener?.onFailed(download_app_bundle)
                    }
                })

            } else if (action == ACTION_TYPE_DEEPLINK
                || (action == ACTION_TYPE_DOWNLOAD && AdUtils.isPackageInstalled(download_app_bundle))
            ) {
                // Checked again because this branch serves both action 7 and an installed action-6
                // item; for the latter it was just found true.
                val appInstalled = AdUtils.isPackageInstalled(download_app_bundle)
                // 上报监测,是否安装应用
                val urls =
                    if (appInstalled) deeplink_app_installed_trackers else deeplink_app_not_installed_trackers
                XyRequester.reportXyUrls(urls, price)

                // A true result counts as a successful deeplink launch.
                val result = LinkOpener.openExternalApp(context, deeplink_url)
                if (result) {
                    XyRequester.reportXyUrls(
                        deeplink_app_invoke_success_trackers, price
                    )
                } else {
                    // Fallback: target_url opens in the web view whenever the deeplink launch
                    // fails, installed or not.
                    LinkOpener.openInWebView(context, target_url)
                    // 上报监测,Deeplink调用失败
                    if (appInstalled) {
                        // The invoke-failed trackers are sent only when the app was installed. A
                        // failure with the app not installed reports only the not-installed list
                        // sent earlier.
                        XyRequester.reportXyUrls(
                            deeplink_app_invoke_failed_trackers, price
                        )
                    }
                }
            } else {
                // Every other action value, including 1 and 2, ends here.
                LinkOpener.openInWebView(context, target_url)
            }
        }


        /**
         * Same test as the first branch of dealClickAction, so true means that a click will start
         * a download.
         */
        fun isDownload(): Boolean {
            return action == ACTION_TYPE_DOWNLOAD
                    && !AdUtils.isPackageInstalled(download_app_bundle)
        }

        /**
         * 点击触发动作类型
         */
        companion object {
            // 1 内嵌网页
            const val ACTION_TYPE_WEBVIEW = 1

            // 2 打开浏览器
            const val ACTION_TYPE_BROWSER = 2

            // 6 下载
            const val ACTION_TYPE_DOWNLOAD = 6

            // 7 使用deeplink
            const val ACTION_TYPE_DEEPLINK = 7
        }
    }

    class AdVideo {
        var duration: Int = 0
        var url: String? = null
    }

    class AdImage {
        var url: String? = null
        var width: Int = 0
        var height: Int = 0
    }
}
