package writers

import barcode.BarcodeFormat
import barcode.BarcodeWriter
import barcode.encodeWith
import com.google.zxing.aztec.AztecWriter
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.io.FilenameFilter
import java.util.EnumMap
import matrix.BitMatrix

/**
 * Writes QR Code (kind 12) or Aztec (kind 5) symbols; as an installer's entry filter (kind 10) it
 * accepts the names of files, not of folders.
 */
class MultiWriter(@JvmField val kind: Int) : BarcodeWriter, FilenameFilter {
    override fun encodeBarcode(contents: String?, format: BarcodeFormat?, hints: EnumMap<*, *>?): BitMatrix =
        encodeWith(if (kind == 5) AztecWriter() else QRCodeWriter(), contents, format, hints)

    override fun accept(dir: File?, name: String): Boolean = !name.endsWith("/")
}
