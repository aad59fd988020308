package app.http

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias CallFuture<T> = http.CallFuture
typealias HttpCall = http.HttpCall
typealias HttpCallback = http.HttpCallback
typealias HttpResult = http.HttpResult
