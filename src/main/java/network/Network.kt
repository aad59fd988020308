package network

import java.lang.reflect.Type
import java.util.concurrent.Executor

/** A request that answers [ApiCallback] once. */
interface ApiCall {
    fun enqueue(callback: ApiCallback)
}

interface ApiCallback {
    fun onResponse(call: ApiCall, response: Any?)

    fun onFailure(call: ApiCall, throwable: Throwable)
}

/** Runs [delegate] and delivers its callbacks through [executor]. */
class ExecutorApiCall(val executor: Executor, val delegate: ApiCall) : ApiCall {
    override fun enqueue(callback: ApiCallback) {
        delegate.enqueue(object : ApiCallback {
            override fun onResponse(call: ApiCall, response: Any?) =
                executor.execute { callback.onResponse(this@ExecutorApiCall, response) }

            override fun onFailure(call: ApiCall, throwable: Throwable) =
                executor.execute { callback.onFailure(this@ExecutorApiCall, throwable) }
        })
    }
}

/** Adapts a call to the type that a service method returns. */
interface ResponseCallAdapter {
    fun adapt(call: ApiCall): Any

    fun responseType(): Type
}
