package callbacks

/**
 * TEMPORARY placeholder: this name is DelegatingCallback(delegate, kind) (helper wt-dc), whose kind 17
 * completes the CallFuture in [delegate] from an HTTP callback. Dropped at merge.
 */
class FutureCallbackAdapter(@JvmField val delegate: Any?, @JvmField val kind: Int) : http.HttpCallback {
    override fun onResponse(call: http.HttpCall, response: http.HttpResult) {
        val future = delegate as http.CallFuture
        if (response.raw.isSuccessful) future.complete(response.body) else future.completeExceptionally(retrofit2.HttpException(response))
    }

    override fun onFailure(call: http.HttpCall, t: Throwable) {
        (delegate as http.CallFuture).completeExceptionally(t)
    }
}
