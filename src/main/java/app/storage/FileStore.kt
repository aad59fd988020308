package app.storage

import android.content.Context
import java.io.File

/** The app's private files. */
class FileStore(context: Context) {
    @JvmField
    val filesDir: File = context.filesDir
}
