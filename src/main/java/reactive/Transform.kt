package reactive

/** Maps one stream value to another. */
interface Transform {
    fun apply(value: Any?): Any?
}
