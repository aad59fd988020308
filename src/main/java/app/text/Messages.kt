package app.text

object Messages {
    /** [builder] with the message of [e] appended. */
    @JvmStatic
    fun appendMessage(e: Throwable, builder: StringBuilder): String = builder.append(e.message).toString()
}
