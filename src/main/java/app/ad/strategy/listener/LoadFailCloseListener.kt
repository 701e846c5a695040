/*
 * Close handler of the load-failure dialog. It logs the tap and reports dialog type 1 to the
 * caller, then clears loading, config and the current session so that a later load can start
 * fresh.
 */
package app.ad.strategy.listener

import ad.dialog.ReloadDialog

class LoadFailCloseListener : ReloadDialog.ReloadListener{
    override fun onSelected(dialog: ReloadDialog) {
        RewardVideoAd.RewardVideoManager.current?.logStatistic(-1, "-重试弹窗-加载失败-关闭")
        RewardVideoAd.RewardVideoManager.config?.callback?.onReloadDialogClose(1)
        RewardVideoAd.RewardVideoManager.loading = false
        RewardVideoAd.RewardVideoManager.config = null
        RewardVideoAd.RewardVideoManager.current?.release()
        RewardVideoAd.RewardVideoManager.current = null
    }
}
