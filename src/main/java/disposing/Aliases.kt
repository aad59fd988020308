package disposing

/** Holds one Disposable; disposing the slot disposes what it holds. */
typealias DisposableSlot = io.reactivex.rxjava3.disposables.SerialDisposable
