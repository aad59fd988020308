package deferred

/** Gives a value that is resolved only when asked for. */
fun interface DeferredProvider {
    fun get(): Any?
}
