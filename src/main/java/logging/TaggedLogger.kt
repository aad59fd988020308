/*
 * Logs at info level under the fixed tag PlayCore, but only while that tag is loggable, and
 * prefixes each message with this logger's own tag.
 */
package logging

import android.util.Log
import java.util.Locale

/** Logs under "PlayCore", each message prefixed by [tag]. */
class TaggedLogger(val tag: String, val verbose: Boolean) {
    fun info(message: String, vararg args: Any?) {
        if (Log.isLoggable("PlayCore", Log.INFO)) Log.i("PlayCore", format(tag, message, *args))
    }

    companion object {
        /**
         * For example, format("Tag", "n=%d", 3) gives "Tag : n=3"; Locale.US keeps number
         * formatting the same on every device.
         */
        @JvmStatic
        fun format(tag: String, message: String, vararg args: Any?): String =
            "$tag : " + String.format(Locale.US, message, *args)
    }
}
