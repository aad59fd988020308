package barcode

import com.google.zxing.EncodeHintType
import com.google.zxing.Writer
import java.util.EnumMap
import matrix.BitMatrix

/** Encodes [contents] as a barcode symbol of [format]. */
interface BarcodeWriter {
    fun encodeBarcode(contents: String?, format: BarcodeFormat?, hints: EnumMap<*, *>?): BitMatrix
}

/** Encodes through ZXing's [writer] at the smallest size the symbol allows. */
@Suppress("UNCHECKED_CAST")
fun encodeWith(writer: Writer, contents: String?, format: BarcodeFormat?, hints: EnumMap<*, *>?): BitMatrix =
    writer.encode(contents, format, 0, 0, hints as Map<EncodeHintType, *>?)
