package app.futures

typealias FutureUtils = futures.FutureUtils
