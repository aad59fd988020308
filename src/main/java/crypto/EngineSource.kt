package crypto

import java.security.Provider
import javax.crypto.Cipher

/** Creates a JCE engine for an algorithm from [provider], or from the default providers when it is null. */
fun interface EngineSource {
    fun getInstance(algorithm: String, provider: Provider?): Any?
}

/** Creates ciphers. */
object CipherSource : EngineSource {
    override fun getInstance(algorithm: String, provider: Provider?): Any? =
        if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(algorithm, provider)
}
