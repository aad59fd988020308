package disposables

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import java.util.concurrent.atomic.AtomicReference

object DisposableRefs {
    /** Stores [d] in [ref], disposing the value it replaces. */
    @JvmStatic
    fun set(ref: AtomicReference<Disposable>, d: Disposable): Boolean = DisposableHelper.set(ref, d)
}
