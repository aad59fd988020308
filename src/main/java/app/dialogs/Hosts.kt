package app.dialogs

/** Host names of the dialog service. */
object Hosts {
    @JvmStatic
    fun getDialogAuthority(): String = "m.dialogs.example.com"
}
