package contexts

/** Holds the application Context. */
class ContextHolder(@JvmField val context: Any?)
