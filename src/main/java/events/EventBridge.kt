package events

import channel.EventEmitter

/** Delivers events to the listener's [sink] while one is set. */
class EventBridge {
    var sink: EventEmitter? = null

    fun deliver(event: Any?) {
        sink?.success(event)
    }
}
