/*
 * Encodes Codabar symbols through the shared encodeWith helper, using ZXing's CodaBarWriter.
 */
package oned

import barcode.BarcodeFormat
import barcode.BarcodeWriter
import barcode.encodeWith
import com.google.zxing.oned.CodaBarWriter
import java.util.EnumMap
import matrix.BitMatrix

/** Writes Codabar symbols. */
class CodabarWriter : BarcodeWriter {
    /**
     * A new ZXing writer on each call; contents, format and hints pass through unchanged.
     */
    override fun encodeBarcode(contents: String?, format: BarcodeFormat?, hints: EnumMap<*, *>?): BitMatrix =
        encodeWith(CodaBarWriter(), contents, format, hints)
}
