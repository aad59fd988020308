package app.platformviews

import app.dispatch.TaggedAdapter
import app.engine.EngineMessenger
import app.messaging.CallChannel
import app.messaging.StandardCodec

/**
 * The "flutter/platform_views" channel: the calls of the Dart side go to a TaggedAdapter, which
 * hands them to [handler], the platform-views controller, once one is attached.
 */
class PlatformViewsBinding(messenger: EngineMessenger) {
    var handler: Any? = null

    init {
        CallChannel(messenger, "flutter/platform_views", StandardCodec.INSTANCE, null).setHandler(TaggedAdapter(this, 0))
    }
}
