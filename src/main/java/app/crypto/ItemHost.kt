/*
 * Declares one method that makes a cipher for a transformation name.
 */
package app.crypto

interface ItemHost {
    fun createCipher(transformation: String): Any
}
