package app.crypto

import javax.crypto.Cipher
import java.security.Provider

/** Makes a cipher for a transformation from one security provider; throws when the provider cannot. */
fun interface CipherFactory {
    fun create(transformation: String, provider: Provider): Any

    companion object {
        /** The JCA's own cipher lookup. */
        val CIPHER = CipherFactory { transformation, provider -> Cipher.getInstance(transformation, provider) }
    }
}
