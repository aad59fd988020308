package observing

/** Receives the one result of a single-valued source, and can be cancelled. */
interface ResultObserver : reactive.ResultObserver {
    fun cancel()
}
