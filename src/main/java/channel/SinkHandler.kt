package channel

/** Where an event stream delivers its events. */
fun interface EventEmitter {
    fun success(event: Any?)
}

/** Starts and stops an event stream for a listener. */
interface SinkHandler {
    fun setCallback(callback: EventEmitter)

    fun onCancel()
}
