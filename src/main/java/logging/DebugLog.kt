/*
 * Writes debug messages to Android's Log under the given tag.
 */
package logging

import android.util.Log

object DebugLog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
