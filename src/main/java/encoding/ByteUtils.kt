package encoding

import com.google.zxing.datamatrix.encoder.HighLevelEncoder

/** Data Matrix encoding helpers. */
object ByteUtils {
    // ZXing's look-ahead is package-private, so it is reached by reflection.
    private val lookAheadTest = HighLevelEncoder::class.java.getDeclaredMethod(
        "lookAheadTest", CharSequence::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
    ).apply { isAccessible = true }

    /**
     * The Data Matrix look-ahead test: the encodation mode (0 ASCII, 1 C40, 2 Text, 3 X12, 4 EDIFACT,
     * 5 Base256) that fits [msg] best from [start] while in [currentMode].
     */
    fun lookAhead(msg: CharSequence, start: Int, currentMode: Int): Int =
        lookAheadTest.invoke(null, msg, start, currentMode) as Int
}
