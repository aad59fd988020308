package http

/** Turns a response body into a value. */
interface BodyConverter {
    fun convert(value: Any?): Any?
}
