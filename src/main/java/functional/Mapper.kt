/*
 * A one-argument function from one nullable value to another.
 */
package functional

fun interface Mapper {
    fun apply(value: Any?): Any?
}
