package app.state

/** A value that can be read now and may be set later. */
open class StateValue<T>(@Volatile var value: T)
