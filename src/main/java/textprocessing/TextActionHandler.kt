package textprocessing

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import app.messaging.CallResult

/** The text-processing actions of the installed apps: listed by id, and run on a text. */
interface TextActionHandler {
    fun processTextAction(id: String, text: String, readOnly: Boolean, result: CallResult)

    fun queryTextActions(): Any?
}

/** Finds the activities that handle ACTION_PROCESS_TEXT, and starts one in [activity]. */
class ProcessTextActions(private val packageManager: PackageManager, private val activity: Activity?) : TextActionHandler {
    private val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")

    /** Activity name to label. */
    override fun queryTextActions(): Map<String, String> =
        packageManager.queryIntentActivities(intent, 0)
            .associate { it.activityInfo.name to it.loadLabel(packageManager).toString() }

    override fun processTextAction(id: String, text: String, readOnly: Boolean, result: CallResult) {
        val target = activity ?: throw IllegalStateException("Plugin not bound to an Activity")
        val info = packageManager.queryIntentActivities(intent, 0).firstOrNull { it.activityInfo.name == id }
            ?: throw IllegalStateException("Text processing activity not found")
        target.startActivity(
            Intent(intent).setClassName(info.activityInfo.packageName, id)
                .putExtra(Intent.EXTRA_PROCESS_TEXT, text)
                .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, readOnly)
        )
        result.success(null)
    }
}
