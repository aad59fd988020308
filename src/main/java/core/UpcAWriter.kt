/*
 * Writes UPC-A symbols by passing a ZXing UPCAWriter, with the contents, format and hints, to
 * encodeWith.
 */
package core

import barcode.BarcodeFormat
import barcode.BarcodeWriter
import barcode.encodeWith
import com.google.zxing.oned.UPCAWriter
import java.util.EnumMap
import matrix.BitMatrix

/** Writes UPC-A symbols. */
class UpcAWriter(@JvmField val kind: Int) : BarcodeWriter {
    /**
     * Each call makes a new ZXing writer.
     */
    override fun encodeBarcode(contents: String?, format: BarcodeFormat?, hints: EnumMap<*, *>?): BitMatrix =
        encodeWith(UPCAWriter(), contents, format, hints)
}
