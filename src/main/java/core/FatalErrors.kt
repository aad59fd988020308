package core

import io.reactivex.rxjava3.exceptions.Exceptions

object FatalErrors {
    /** Rethrows errors that must not be handled, such as VirtualMachineError. */
    @JvmStatic
    fun throwIfFatal(throwable: Throwable) = Exceptions.throwIfFatal(throwable)
}
