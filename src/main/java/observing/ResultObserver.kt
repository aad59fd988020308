package observing

import io.reactivex.rxjava3.disposables.Disposable

/** Receives the one result of a single-valued source. */
interface ResultObserver {
    fun onSubscribe(disposable: Disposable)

    fun onSuccess(result: Any?)

    fun onError(e: Throwable)

    fun cancel()
}
