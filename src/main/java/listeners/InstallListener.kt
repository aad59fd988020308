package listeners

import java.io.File

/** Installs files so that a class loader can read them. */
interface InstallListener {
    fun installCompressedProfile(loader: ClassLoader?, sourceFile: File?, targetDir: File?, flag: Boolean): Boolean

    fun installProfileFiles(loader: ClassLoader?, files: HashSet<*>?)
}
