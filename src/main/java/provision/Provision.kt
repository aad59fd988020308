package provision

import inject.InstanceProvider

/** A provider that builds its instance. */
interface DependencyFactory : InstanceProvider

/** Gives a dependency. */
fun interface DependencyProvider {
    fun get(): Any?
}
