package app.measurement

/** Where a consent setting came from, with its one-character code. */
enum class ConsentSource(private val code: Char) {
    UNSET('0'),
    API('1'),
    MANIFEST('2'),
    INITIALIZATION('3'),
    TCF('4');

    fun code(): Char = code
}
