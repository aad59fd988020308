package functions

interface Mapper {
    fun apply(it: Any?): Any?
}
