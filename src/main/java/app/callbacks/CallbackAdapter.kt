package app.callbacks

/** TEMPORARY placeholder for TaggedAdapter (wt-ta writes the real typealias here). */
class CallbackAdapter(var target: Any?, val type: Int) {
    @Suppress("UNCHECKED_CAST")
    fun invokeCallback(argument: CallbackArgument?): Any? = (target as (CallbackArgument?) -> Any?).invoke(argument)
}
