package threads

import android.os.Handler
import android.os.Looper

object ThreadHandlers {
    /** A handler on the main thread. */
    @JvmStatic
    fun main(): Handler = Handler(Looper.getMainLooper())
}
