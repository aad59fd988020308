package http

/** A call that runs in the background and reports to [HttpCallback]. */
interface EnqueueableCall : HttpCall {
    fun enqueue(callback: HttpCallback)
}
