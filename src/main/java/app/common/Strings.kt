/*
 * Joins two strings, with the first before the second.
 */
package app.common

object Strings {
    fun concat(first: String, second: String): String = first + second
}
