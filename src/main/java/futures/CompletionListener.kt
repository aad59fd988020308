package futures

/** Told the outcome of a future. */
interface CompletionListener {
    fun onSuccess(t: Any?)

    fun onFailure(throwable: Throwable)
}
