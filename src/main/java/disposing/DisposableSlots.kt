package disposing

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.disposables.SerialDisposable

/** Stores an upstream Disposable where its holder can dispose it. */
object DisposableSlots {
    @JvmStatic
    fun setInRelay(relay: relaying.ObserverRelay, disposable: Disposable) {
        relay.upstream.replace(disposable)
    }

    @JvmStatic
    fun setInSlot(slot: SerialDisposable, disposable: Disposable) {
        slot.replace(disposable)
    }
}
