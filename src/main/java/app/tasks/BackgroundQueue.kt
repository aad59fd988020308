package app.tasks

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** A serial queue that a messenger runs a channel's handler on, off the sending thread. */
class BackgroundQueue(val executor: Executor = Executors.newSingleThreadExecutor { Thread(it, "BackgroundQueue").apply { isDaemon = true } })
