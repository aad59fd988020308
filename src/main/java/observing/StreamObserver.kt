package observing

import io.reactivex.rxjava3.disposables.Disposable

/** Receives the items of a stream. */
interface StreamObserver {
    fun onSubscribe(disposable: Disposable)

    fun onNext(item: Any?)

    fun onError(e: Throwable)

    fun cancel()
}
