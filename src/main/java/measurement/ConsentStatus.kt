package measurement

/** Whether the user consented, with the one-character code it is stored under. */
enum class ConsentStatus(@JvmField val code: Char) {
    UNINITIALIZED('-'),
    DENIED('0'),
    GRANTED('1'),
}
