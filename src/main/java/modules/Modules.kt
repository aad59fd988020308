package modules

import android.content.Context

/** Gives a value when asked. */
fun interface ValueSource {
    fun get(): Any?
}

/** Asks [source] once and then gives the same value every time. */
class CachedValueSource(private val source: ValueSource) : ValueSource {
    private var value: Any? = null
    private var resolved = false

    @Synchronized
    override fun get(): Any? {
        if (!resolved) {
            value = source.get()
            resolved = true
        }
        return value
    }
}

/** Builds a component. */
interface ComponentFactory {
    fun create(): Any
}

/** Provides the app's [context]. */
class ContextModule(val context: Context)

/** The app's settings. */
open class Settings
