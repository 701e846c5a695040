package app.report

/** EventReporter.report as a Runnable, for callers that hand it to a pool. */
class EventInsertTask(
    private val invokeUniqueId: String?,
    private val adPos: Int,
    private val adRuleId: Int,
    private val adSource: Int,
    private val adId: String?,
    private val eventType: Int,
    private val extra: String?
) : Runnable {
    /**
     * The arguments are fixed when the task is made; the report runs on whatever thread runs the
     * task.
     */
    override fun run() {
        EventReporter.report(invokeUniqueId, adPos, adRuleId, adSource, adId, eventType, extra)
    }
}
