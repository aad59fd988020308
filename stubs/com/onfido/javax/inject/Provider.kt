// Stand-in for the ID-capture SDK's repackaged JSR-330 Provider (javax.inject.Provider).
package com.onfido.javax.inject

/** Provides instances of [T]. */
fun interface Provider<T> {
    fun get(): T
}
