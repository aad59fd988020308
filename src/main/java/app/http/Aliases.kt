/*
 * Aliases the call future under a generic name that ignores T.
 */
package app.http

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias CallFuture<T> = http.CallFuture
