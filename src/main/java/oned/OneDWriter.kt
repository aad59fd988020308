/*
 * Encodes ITF, Code 128, Code 39 or Code 93, as kind picks, through the shared encodeWith helper.
 */
package oned

import barcode.BarcodeFormat
import barcode.BarcodeWriter
import barcode.encodeWith
import com.google.zxing.oned.Code128Writer
import com.google.zxing.oned.Code39Writer
import com.google.zxing.oned.Code93Writer
import com.google.zxing.oned.ITFWriter
import java.util.EnumMap
import matrix.BitMatrix

/** Writes ITF (kind 0), Code 128 (kind 1), Code 39 (kind 2) or Code 93 (kind 3) symbols. */
class OneDWriter(@JvmField val kind: Int) : BarcodeWriter {
    override fun encodeBarcode(contents: String?, format: BarcodeFormat?, hints: EnumMap<*, *>?): BitMatrix {
        // A fresh writer on each call; any kind outside 0 to 2, such as 7 or -1, picks Code 93.
        val writer = when (kind) {
            0 -> ITFWriter()
            1 -> Code128Writer()
            2 -> Code39Writer()
            else -> Code93Writer()
        }
        // contents, format and hints pass to encodeWith unchanged.
        return encodeWith(writer, contents, format, hints)
    }
}
