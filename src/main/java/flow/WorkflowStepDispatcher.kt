package flow

import workflow.StepHandler

/** Runs local workflow steps with [local] and hands task steps to [taskHandler]. */
class WorkflowStepDispatcher(@JvmField val taskHandler: StepHandler, local: StepHandler) : StepHandler by local
