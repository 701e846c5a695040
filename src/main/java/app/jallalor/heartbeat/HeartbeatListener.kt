package app.jallalor.heartbeat

/**
 * Receives the 6-second heartbeat that RjAdSdk.init starts; onAttach runs once when it is added.
 */
interface HeartbeatListener {
    fun onTick(time: Long)

    fun resetTime()

    /**
     * By default attaching only resets the time.
     */
    fun onAttach() = resetTime()
}
