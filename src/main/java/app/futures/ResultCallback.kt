package app.futures

typealias ResultCallback = futures.ResultCallback
