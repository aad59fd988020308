package codec

import com.onfido.android.sdk.capture.config.MediaFile

/** Encodes captured media for a method channel. */
object ByteEncoder {
    /** The file's bytes, type and name as a map the standard codec can send. */
    fun encode(file: MediaFile): Any? =
        mapOf("fileData" to file.fileData, "fileType" to file.fileType, "fileName" to file.fileName)
}
