package reactive

import io.reactivex.rxjava3.disposables.Disposable

/** Observes one result or one error. */
interface ResultObserver {
    fun onSubscribe(d: Disposable)

    fun onSuccess(t: Any?)

    fun onError(error: Throwable)
}
