package app.files

import java.io.File

/** A task over the files under [root]. */
class FileTask(@JvmField val root: File)
