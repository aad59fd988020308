package app.workflow

import app.api.WorkflowApi
import com.onfido.workflow.WorkflowConfig

/** Loads the run of [workflow] through [api], in the language of [environment]. */
class WorkflowLoader(val environment: WorkflowEnvironment, val api: WorkflowApi, val workflow: WorkflowConfig)
