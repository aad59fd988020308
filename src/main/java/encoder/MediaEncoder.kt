package encoder

import app.encoder.EncoderCallbacks
import java.util.concurrent.Executor

/** A media encoder running on [executor]; its failures are kept in [errors]. */
class MediaEncoder(val executor: Executor) : EncoderCallbacks {
    /** Each error's message, code and cause, in order. */
    val errors = ArrayList<Triple<String?, Int, Throwable>>()

    fun reportError(message: String, code: Int, cause: Throwable) = onError(message, code, cause)

    override fun onError(message: String?, code: Int, cause: Throwable) {
        errors.add(Triple(message, code, cause))
    }
}
