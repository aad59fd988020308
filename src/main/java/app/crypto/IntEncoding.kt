package app.crypto

/** Fixed-size integer encodings. */
object IntEncoding {
    /** The four bytes of [value], most significant first. */
    @JvmStatic
    fun toBytes(value: Int): ByteArray = byteArrayOf((value ushr 24).toByte(), (value ushr 16).toByte(), (value ushr 8).toByte(), value.toByte())
}
