package app.dialogs

/** The dialogs that are served from the short dialog host. */
enum class DialogKind(private val value: String) {
    SHARE("share"),
    INVITE("invite");

    fun asString(): String = value
}
