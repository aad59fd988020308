package streams

import io.reactivex.rxjava3.core.Observable

object EmptyStream {
    /** A stream that completes at once. */
    @JvmField
    val instance: Observable<Any> = Observable.empty()
}
