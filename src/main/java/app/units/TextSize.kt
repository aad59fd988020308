package app.units

/** A packed text size: the unit type in bits 32-39, the value's float bits below. */
object TextSize {
    @JvmStatic
    fun typeOf(packed: Long): Long = packed and 0xFF_0000_0000L

    @JvmStatic
    fun sizeOf(packed: Long): Float = Float.fromBits(packed.toInt())
}

object UnitType {
    @JvmStatic
    fun sameType(a: Long, b: Long): Boolean = a == b
}
