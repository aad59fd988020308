package support

/** Argument checks that take the message first. */
object ArgumentChecks {
    @JvmStatic
    fun checkNotNull(reference: Any?, message: String) {
        if (reference == null) throw NullPointerException(message)
    }

    @JvmStatic
    fun checkArgument(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }
}
