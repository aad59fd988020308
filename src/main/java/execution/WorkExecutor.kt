package execution

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs background work on a pool of [threads] threads. */
class WorkExecutor(val threads: Int) : Executor by Executors.newFixedThreadPool(threads)
