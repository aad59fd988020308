package measurement

object ConsentCodes {
    /** The status stored under [code]; an unknown code is UNINITIALIZED. */
    @JvmStatic
    fun statusFor(code: Char): ConsentStatus =
        ConsentStatus.values().firstOrNull { it.code == code } ?: ConsentStatus.UNINITIALIZED
}
