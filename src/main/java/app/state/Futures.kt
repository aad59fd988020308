package app.state

object Futures {
    /** A state holding [value] that a listener may set later. */
    fun createCompleted(value: Boolean): StateValue<Boolean> = StateValue(value)
}
