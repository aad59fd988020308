package app.crypto

import java.io.ByteArrayOutputStream

/** Byte-array helpers for the key derivation. */
object ByteArrays {
    /** The arrays one after another; null arrays are skipped. */
    @JvmStatic
    fun concat(vararg arrays: ByteArray?): ByteArray {
        val out = ByteArrayOutputStream()
        for (array in arrays) {
            if (array != null) out.write(array)
        }
        return out.toByteArray()
    }

    /** The bytes of [array] from [from] (inclusive) to [to] (exclusive). */
    @JvmStatic
    fun copyRange(array: ByteArray, from: Int, to: Int): ByteArray = array.copyOfRange(from, to)
}
