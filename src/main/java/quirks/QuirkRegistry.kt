package quirks

/** The device quirks that apply on this device. */
class QuirkRegistry(private val quirks: List<Any>) {
    /** The quirk of [type], or null when it does not apply. */
    fun get(type: Class<*>): Any? = quirks.firstOrNull { type.isInstance(it) }

    companion object {
        @JvmField
        val all = QuirkRegistry(emptyList())
    }
}
