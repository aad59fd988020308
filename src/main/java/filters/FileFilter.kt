package filters

import java.io.File

/** Accepts regular files, not folders. */
class FileFilter(@JvmField val kind: Int) : java.io.FileFilter {
    override fun accept(file: File): Boolean = file.isFile
}
