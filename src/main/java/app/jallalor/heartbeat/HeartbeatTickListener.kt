package app.jallalor.heartbeat

/** Hands each tick of the heartbeat to every listener of the timer. */
class HeartbeatTickListener(private val timer: HeartbeatTimer) : Ticker.TickListener {
    /**
     * The listener list is read on each tick, so a listener added since the last tick gets this
     * one.
     */
    override fun onTick(time: Long) {
        timer.listeners.forEach { it.onTick(time) }
    }
}
