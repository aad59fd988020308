package app.util

import android.util.Log

object LogUtil {
    /** Writes [message] to the debug log under [tag]. */
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
