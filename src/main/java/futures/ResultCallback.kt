package futures

/** Told once when a future completes: with its value, or with its failure. */
interface ResultCallback {
    fun onSuccess(result: Any?)

    fun onFailure(error: Throwable)
}
