/*
 * Retry-button handler of the load-failure dialog. It logs the tap and releases and clears the
 * current session, because load refuses to run while one exists. Then it reloads with the saved
 * config.
 */
package app.ad.strategy.listener

import ad.dialog.ReloadDialog

class LoadFailClickListener : ReloadDialog.ReloadListener{
    override fun onSelected(dialog: ReloadDialog) {
        RewardVideoAd.RewardVideoManager.current?.logStatistic(-1, "-重试弹窗-加载失败-点击")
        RewardVideoAd.RewardVideoManager.current?.release()
        RewardVideoAd.RewardVideoManager.current = null
        RewardVideoAd.RewardVideoManager.load(RewardVideoAd.RewardVideoManager.config)
    }
}
