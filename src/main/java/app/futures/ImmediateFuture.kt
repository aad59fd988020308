package app.futures

import app.state.StateValue

/** A state that holds its final value from the start. */
class ImmediateFuture(value: Boolean) : StateValue<Boolean>(value)
