/*
 * Argument, state and null checks that throw the matching unchecked exception when a condition
 * fails; callers pass the message before the condition, so the message string is built even when
 * the check passes.
 */
package checks

object Checks {
    /** Throws IllegalStateException([message]) unless [condition] holds. */
    @JvmStatic
    fun checkState(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }

    @JvmStatic
    fun checkArgument(condition: Boolean) {
        if (!condition) throw IllegalArgumentException()
    }

    @JvmStatic
    fun checkArgument(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun checkNotNull(reference: Any?, message: String) {
        if (reference == null) throw NullPointerException(message)
    }
}
