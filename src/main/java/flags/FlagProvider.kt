package flags

/** A setting whose current value is read on demand. */
interface FlagProvider {
    fun getFlagValue(): Any?
}
