package matrixcode

import barcode.BarcodeFormat
import barcode.BarcodeWriter
import barcode.encodeWith
import events.ProfileEventSink
import java.io.File
import java.util.EnumMap
import matrix.BitMatrix

/**
 * Writes Data Matrix symbols (kind 8); as an installer's sink (kind 10) it skips target files that
 * already exist.
 */
class DataMatrixWriter(@JvmField val kind: Int) : BarcodeWriter, ProfileEventSink {
    override fun encodeBarcode(contents: String?, format: BarcodeFormat?, hints: EnumMap<*, *>?): BitMatrix =
        encodeWith(com.google.zxing.datamatrix.DataMatrixWriter(), contents, format, hints)

    override fun shouldSkipFile(target: Any?, sourceFile: File?, targetFile: File?): Boolean =
        targetFile != null && targetFile.exists()
}
