/*
 * Throws IndexOutOfBoundsException; its Nothing return type lets callers use it inside
 * expressions.
 */
package failures

object CollectionErrors {
    fun raise(message: String): Nothing = throw IndexOutOfBoundsException(message)
}
