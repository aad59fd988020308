package media

import app.bridge.DispatchHandler
import app.engine.EngineMessenger
import app.messaging.CallChannel
import app.messaging.StandardCodec
import com.onfido.android.sdk.capture.config.MediaCallback

/** Attaches the media bridge to an engine's messenger. */
object MediaPlugin {
    const val CHANNEL = "app/media_callback"

    /** Sets [MediaBridge.channel] on [messenger]; returns the callback to hand to the capture SDK. */
    fun attach(messenger: EngineMessenger): MediaCallback {
        MediaBridge.channel = CallChannel(messenger, CHANNEL, StandardCodec.INSTANCE)
        return DispatchHandler(0)
    }
}
