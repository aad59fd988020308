package fonts

import android.graphics.Typeface
import android.os.Handler
import fontcallbacks.TypefaceListener
import java.util.concurrent.Executor

/** Runs font callbacks on [handler]'s thread. */
class CallbackExecutor(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

/** Tells [listener] that the font request failed with [code]. */
class FailureNotifier(val code: Int, val kind: Int, val listener: TypefaceListener) : Runnable {
    override fun run() = listener.onTypefaceRequestFailed(code)
}

/** A font request's outcome: [result] 0 with its [typeface], or a failure code. */
class FontLoadResult(@JvmField val result: Int, @JvmField val typeface: Typeface?)
