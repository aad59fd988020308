package app.state

object StateHolders {
    /** A state holding [value] that may be set later. */
    @JvmStatic
    fun mutableOf(value: Boolean): StateValue<Boolean> = StateValue(value)
}
