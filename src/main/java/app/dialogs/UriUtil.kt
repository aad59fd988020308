package app.dialogs

import android.net.Uri
import android.os.Bundle

object UriUtil {
    /** An https URI on [authority] with [path], and each entry of [params] as a query parameter. */
    @JvmStatic
    fun buildUri(authority: String, path: String, params: Bundle): Uri {
        val builder = Uri.Builder().scheme("https").authority(authority).path(path)
        for (key in params.keySet()) {
            @Suppress("DEPRECATION")
            builder.appendQueryParameter(key, params.get(key).toString())
        }
        return builder.build()
    }
}
