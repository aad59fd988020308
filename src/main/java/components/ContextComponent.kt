package components

import android.content.Context
import execution.WorkExecutor
import modules.Settings

/** The components built around the app's context, its settings and a work executor. */
class ContextComponent(val context: Context, val settings: Settings, val executor: WorkExecutor)
