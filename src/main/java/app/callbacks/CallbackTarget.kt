package app.callbacks

/** Something that can be called back with one argument and gives a result. */
interface CallbackTarget {
    fun invokeCallback(argument: CallbackArgument?): Any?
}
