/*
 * Retry handler of the dialog shown when the close callback's flag is set. It logs the tap,
 * releases and clears the current session, then loads again with the saved config.
 */
package app.ad.strategy.listener

import ad.dialog.ReloadDialog

class ShortVideoClickListener : ReloadDialog.ReloadListener{
    override fun onSelected(dialog: ReloadDialog) {
        RewardVideoAd.RewardVideoManager.current?.logStatistic(-1, "-重试弹窗-视频过短-点击")
        RewardVideoAd.RewardVideoManager.current?.release()
        RewardVideoAd.RewardVideoManager.current = null
        RewardVideoAd.RewardVideoManager.load(RewardVideoAd.RewardVideoManager.config)
    }
}
