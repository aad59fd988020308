package app.security

import java.security.GeneralSecurityException

/** A crypto operation that failed. */
class CryptoException(message: String, cause: Throwable) : GeneralSecurityException(message, cause)
