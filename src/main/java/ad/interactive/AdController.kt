package ad.interactive

import app.ads.util.StatisticLogger
import app.report.ErrorMessages

/**
 * Logs an interactive-ad failure with its error text (ErrorMessages) and the ad position.
 */
object AdController {
    /**
     * The event name is the error text, "-", then the position, so each code and position logs as
     * its own event.
     */
    fun adFail(code: Int, position: Int) {
        StatisticLogger.instance.logEvent("互动广告-失败" + ErrorMessages.messages[code] + "-" + position)
    }
}
