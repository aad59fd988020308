package crypto

/** Gives the JCE engine for an algorithm. */
interface EnginePolicy {
    fun getInstance(algorithm: String): Any?
}
