/*
 * Encodes PDF417 symbols through the shared encodeWith helper.
 */
package pdf

import barcode.BarcodeFormat
import barcode.BarcodeWriter
import barcode.encodeWith
import com.google.zxing.pdf417.PDF417Writer
import java.util.EnumMap
import matrix.BitMatrix

/** Writes PDF417 symbols. */
class PdfWriter(@JvmField val kind: Int) : BarcodeWriter {
    /**
     * A new PDF417Writer on each call; kind plays no part in encoding.
     */
    override fun encodeBarcode(contents: String?, format: BarcodeFormat?, hints: EnumMap<*, *>?): BitMatrix =
        encodeWith(PDF417Writer(), contents, format, hints)
}
