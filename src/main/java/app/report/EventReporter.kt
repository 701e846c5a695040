/*
 * Records ad events asynchronously. Each report call queues a task on ThreadPool2 that builds an
 * AdEvent, adds the app id and a timestamp, and inserts it through the database DAO. eventCount
 * rises only when an insert returns a positive result.
 */
package app.report

import android.os.Handler
import app.ads.util.task.ThreadPool2
import com.rj.app.AppContext
import com.rj.adsdk.database.RjAdSdkDb
import com.rj.adsdk.database.report.AdEvent

object EventReporter {
    @JvmField
    var handler: Handler? = null

    @Volatile
    @JvmField
    var eventCount = 0

    fun report(
        invokeUniqueId: String?,
        adPos: Int,
        adRuleId: Int,
        adSource: Int,
        adId: String? = null,
        eventType: Int,
        extra: String? = null
    ) {
        ThreadPool2.executor.execute(Runnable {
            val event = AdEvent()
            event.invokeUniqueId = invokeUniqueId
            event.appId = AppContext.appId
            event.adPos = adPos
            event.adRuleId = adRuleId
            event.adSource = adSource
            event.adId = adId
            event.eventType = eventType
            // The timestamp is taken when the pooled task runs, not when report was called.
            event.eventTime = System.currentTimeMillis()
            event.extra = extra
            try {
                val insertEvent = RjAdSdkDb.instance?.adEventDao()?.insertEvent(event)
                // A null database or DAO, a non-positive result or a thrown error all leave the
                // count unchanged.
                if (insertEvent != null && insertEvent > 0) {
                    eventCount++
                }
            } catch (ignored: Throwable) {
            }
        })
    }
}
