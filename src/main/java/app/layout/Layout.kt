package app.layout

/** The top-left corner of a rectangle in window pixels. */
class IntRect(val x: Int, val y: Int)

/** A width in the upper 32 bits and a height in the lower 32. */
class IntSizeHolder(val packed: Long)

enum class Mode { Ltr, Rtl }
