package http

import java.util.concurrent.CompletableFuture

/** The future of one call's result. */
open class CallFuture(@JvmField val call: EnqueueableCall) : CompletableFuture<Any?>()
