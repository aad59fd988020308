package functional

/** A function of two values. */
fun interface PairMapper {
    fun apply(first: Any?, second: Any?): Any?
}
