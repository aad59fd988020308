package pipeline

import android.content.Context

/** One step of a pipeline. */
interface Stage

/** Stages run in order, and the file paths they work on. */
class Pipeline(val stages: Array<Stage>, val kind: Int) {
    val paths = ArrayList<String>()

    constructor(kind: Int) : this(emptyArray(), kind)

    fun addPath(path: String) {
        paths.add(path)
    }
}

/** A stage that works on [pipeline]'s paths with the app's [context]. */
class ContextStage(val context: Context, val pipeline: Pipeline) : Stage
