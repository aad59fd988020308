package app.io

import android.util.Log
import java.io.Closeable
import java.io.IOException
import java.io.InputStream

object IoUtils {
    /** The rest of [stream] as UTF-8 text. */
    @JvmStatic
    fun streamToString(stream: InputStream): String = stream.readBytes().toString(Charsets.UTF_8)

    /** Closes [closeable] when there is one; a failure is logged with [message]. */
    @JvmStatic
    fun closeOrLog(closeable: Closeable?, message: String) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            Log.e("IoUtils", message, e)
        }
    }
}
