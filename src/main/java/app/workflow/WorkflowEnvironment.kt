package app.workflow

import android.content.Context

/** Where a workflow runs. */
class WorkflowEnvironment(val context: Context)
