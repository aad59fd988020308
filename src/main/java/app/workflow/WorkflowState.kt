package app.workflow

/** The state of a workflow run at [step]. */
open class WorkflowState(@JvmField val step: String)
