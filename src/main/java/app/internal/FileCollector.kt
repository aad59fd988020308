package app.internal

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/** The files a file task visited, and whether all of them were alive. */
class FileCollector {
    @JvmField
    val files = HashSet<File>()

    @JvmField
    val allSucceeded = AtomicBoolean(true)
}
