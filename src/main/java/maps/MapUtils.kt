package maps

/** Map helpers. */
object MapUtils {
    /** A map of [pairs] in their order. */
    fun mapOf(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf(*pairs)
}
