package app.provider

/** Gives a value. */
interface ValueProvider {
    fun get(): Any?
}
