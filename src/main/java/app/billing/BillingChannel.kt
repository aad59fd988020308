package app.billing

import app.engine.EngineMessenger
import app.messaging.MessageCodec
import app.messaging.StandardCodec

/** The billing plugin's way to the Dart side; [context] is the messenger its messages go through. */
class BillingChannel(val context: EngineMessenger) {
    companion object {
        /** The codec of the billing messages. */
        val codecHolder: Lazy<MessageCodec> = lazy { StandardCodec.INSTANCE }
    }
}
