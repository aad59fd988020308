package checks

object Checks {
    /** Throws IllegalStateException([message]) unless [condition] holds. */
    fun checkState(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }

    fun checkArgument(condition: Boolean) {
        if (!condition) throw IllegalArgumentException()
    }
}
