/*
 * Yields one value on request.
 */
package suppliers

/**
 * The value may be null.
 */
interface ValueSupplier {
    fun get(): Any?
}
