package http

/** Hears how an enqueued call ended. */
interface HttpCallback {
    fun onResponse(call: HttpCall, response: HttpResult)

    fun onFailure(call: HttpCall, t: Throwable)
}
