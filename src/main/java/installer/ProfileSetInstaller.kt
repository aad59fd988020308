package installer

import java.io.File
import java.io.FileFilter
import java.net.URLClassLoader

/** Copies files into the first folder on a class loader's path, so that the loader finds them. */
object ProfileSetInstaller {
    /** Copies the [files] that [filter] accepts; false when [loader] reads no folder. */
    fun install(loader: ClassLoader?, files: HashSet<*>?, filter: FileFilter): Boolean {
        val dir = (loader as? URLClassLoader)?.urLs.orEmpty()
            .filter { it.protocol == "file" }.map { File(it.toURI()) }.firstOrNull { it.isDirectory } ?: return false
        files.orEmpty().filterIsInstance<File>().filter { filter.accept(it) }.forEach { it.copyTo(File(dir, it.name), true) }
        return true
    }
}
