package relaying

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.disposables.SerialDisposable

/** Passes a single result on to [downstream]; disposing the relay disposes its upstream. */
class ObserverRelay(
    @JvmField val downstream: observing.ResultObserver,
    @JvmField val upstream: SerialDisposable = SerialDisposable(),
) : Disposable by upstream
