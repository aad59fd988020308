package callbacks

import app.encoder.EncoderCallbacks
import app.platform.PlatformDispatcher
import futures.ResultCallback

/**
 * TEMPORARY placeholder for TaggedAdapter(target, type), which the real typealias names. Type 22:
 * a failure is reported to the encoder that the target dispatcher holds; success does nothing.
 */
class TaskCallback(val target: Any?, val type: Int) : ResultCallback {
    override fun onSuccess(result: Any?) {}

    override fun onFailure(error: Throwable) {
        ((target as PlatformDispatcher).delegate as EncoderCallbacks).onError(error.message, 0, error)
    }
}
