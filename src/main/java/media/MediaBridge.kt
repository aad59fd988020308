package media

import app.messaging.CallChannel

/** The method channel that captured media is sent on; [MediaPlugin.attach] sets it. */
object MediaBridge {
    lateinit var channel: CallChannel
}
