package app.state

object StateHolders {
    /** A state holding [value] that may be set later. */
    @JvmStatic
    fun mutableOf(value: Boolean): StateValue<Boolean> = StateValue(value)

    /** The same state, under the name that the ready check calls. */
    @JvmStatic
    fun createCompleted(value: Boolean): StateValue<Boolean> = mutableOf(value)
}
