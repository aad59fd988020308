package app.internal

import android.content.Context
import pipeline.Pipeline
import pipeline.Stage

/** A pipeline stage that works on [pipeline]'s paths with the app's [context]. */
class ContextPipelineStage(val context: Context, val pipeline: Pipeline, val kind: Int) : Stage
