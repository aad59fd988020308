package app.apicall

/** A call made on a client with a task source that receives its outcome. */
interface ClientCall {
    fun accept(t: Any?, u: Any?)
}
