package app.futures

/** Hears how a future ended. */
interface FutureListener {
    fun onSuccess(result: Any?)

    fun onFailure(t: Throwable)
}
