package com.rj.adsdk.advideo.callback

import androidx.annotation.Keep

/**
 * 激励视频广告回调
 */
@Keep
interface RjAdVideoCallback {

    //广告加载成功
    fun onAdLoad()

    //广告加载失败
    fun onAdFail(errorCode: Int)

    //点击
    fun onAdClick()

    //广告关闭
    fun onAdClosed()

    //视频播放完成
    fun onVideoFinish()

    //视频播放
    fun onVideoPlay()

    //重试弹窗展示
    fun onReloadDialogShow(type: Int)

    //重试弹窗关闭
    fun onReloadDialogClose(type: Int)

}
