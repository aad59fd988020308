package installer

import events.ProfileEventSink
import java.io.File
import java.io.FilenameFilter
import java.util.zip.ZipFile

/** Extracts a compressed file into a folder that a class loader reads. */
object ProfileFileInstaller {
    /**
     * Writes the entries of the [suffix] archive [source] that [entries] accepts into [targetDir]; a file
     * that [sink] skips is kept unless [overwrite]. True when [loader] then finds every entry.
     */
    fun install(
        loader: ClassLoader?,
        source: File?,
        targetDir: File?,
        overwrite: Boolean,
        entries: FilenameFilter,
        suffix: String,
        sink: ProfileEventSink
    ): Boolean {
        if (loader == null || source == null || targetDir == null || source.extension != suffix) {
            return false
        }
        val names = ArrayList<String>()
        ZipFile(source).use { zip ->
            for (entry in zip.entries()) {
                if (!entries.accept(targetDir, entry.name)) {
                    continue
                }
                names.add(entry.name)
                val target = File(targetDir, entry.name)
                if (!overwrite && sink.shouldSkipFile(loader, source, target)) {
                    continue
                }
                target.parentFile.mkdirs()
                zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
            }
        }
        return names.all { loader.getResource(it) != null }
    }
}
