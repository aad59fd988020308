package events

import java.io.File

/** Decides, while installing, whether copying [sourceFile] to [targetFile] for [target] is skipped. */
interface ProfileEventSink {
    fun shouldSkipFile(target: Any?, sourceFile: File?, targetFile: File?): Boolean
}
