package inject

/** Gives an instance of what it provides. */
interface InstanceProvider {
    fun get(): Any?
}
