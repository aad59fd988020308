package quirks

/** The quirks that apply to one device or camera. */
class QuirkSet(private val quirks: List<Any>) {
    /** The held quirk of class [quirkClass], or null. */
    fun get(quirkClass: Class<*>): Any? = quirks.firstOrNull { quirkClass.isInstance(it) }
}
