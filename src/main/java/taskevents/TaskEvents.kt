package taskevents

/** The next task of a workflow run. */
data class EmittedTask(val task: Any)

/** Nothing to do yet. */
object NoTask
