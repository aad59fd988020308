package channel

import bridge.ChannelHandler

/** Handles the messages of the accessibility channel; each gets one [reply]. */
interface MessageHandler {
    fun onAccessibilityMessage(message: Any?, reply: ChannelHandler)
}
