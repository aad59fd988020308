/*
 * Creates the connectivity method channel on the messenger with the standard codec. It installs a
 * handler that wraps a ConnectivityStatus for the given context, and it returns the channel to the
 * caller.
 */
package app.dispatch

import android.content.Context
import app.engine.EngineMessenger
import app.messaging.CallChannel
import app.messaging.StandardCodec
import app.sdk.bridge.DelegatingCallback

/** Answers the Dart side's connectivity calls ("check") on [CHANNEL]. */
object ConnectivityPlugin {
    const val CHANNEL = "dev.fluttercommunity.plus/connectivity"

    @JvmStatic
    fun attach(messenger: EngineMessenger, context: Context): CallChannel =
        CallChannel(messenger, CHANNEL, StandardCodec.INSTANCE).apply {
            setHandler(DelegatingCallback(ConnectivityStatus(context), 8))
        }
}
