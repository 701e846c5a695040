/*
 * Close handler of the same short-video dialog. It logs the tap, reports dialog type 2 to the
 * caller, then clears loading, config and the current session, ending it without another ad.
 */
package app.ad.strategy.listener

import ad.dialog.ReloadDialog

class ShortVideoCloseListener : ReloadDialog.ReloadListener{
    override fun onSelected(dialog: ReloadDialog) {
        RewardVideoAd.RewardVideoManager.current?.logStatistic(-1, "-重试弹窗-视频过短-关闭")
        RewardVideoAd.RewardVideoManager.config?.callback?.onReloadDialogClose(2)
        RewardVideoAd.RewardVideoManager.loading = false
        RewardVideoAd.RewardVideoManager.config = null
        RewardVideoAd.RewardVideoManager.current?.release()
        RewardVideoAd.RewardVideoManager.current = null
    }
}
