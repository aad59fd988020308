package app.files

import java.io.File

/** Told of each file that a file task visits, and whether it is alive. */
interface FileCallback {
    fun writeTo(sink: FileTask, key: File, alive: Boolean)
}
