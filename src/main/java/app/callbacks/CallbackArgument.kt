package app.callbacks

/** The value a [CallbackTarget] is called with. */
open class CallbackArgument
