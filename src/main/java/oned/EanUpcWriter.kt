/*
 * Encodes EAN-13, EAN-8 or UPC-E, as kind picks, through the shared encodeWith helper.
 */
package oned

import barcode.BarcodeFormat
import barcode.BarcodeWriter
import barcode.encodeWith
import com.google.zxing.oned.EAN13Writer
import com.google.zxing.oned.EAN8Writer
import com.google.zxing.oned.UPCEWriter
import java.util.EnumMap
import matrix.BitMatrix

/** Writes EAN-13 (kind 0), EAN-8 (kind 1) or UPC-E (kind 2) symbols. */
class EanUpcWriter(@JvmField val kind: Int) : BarcodeWriter {
    override fun encodeBarcode(contents: String?, format: BarcodeFormat?, hints: EnumMap<*, *>?): BitMatrix {
        // A fresh writer on each call; any kind other than 0 or 1, including negative ones, picks
        // UPC-E.
        val writer = when (kind) {
            0 -> EAN13Writer()
            1 -> EAN8Writer()
            else -> UPCEWriter()
        }
        // contents, format and hints pass to encodeWith unchanged.
        return encodeWith(writer, contents, format, hints)
    }
}
