package app.continuations

import com.google.android.gms.tasks.Task

/** Runs once the app settings have loaded. */
interface SettingsCallback {
    fun sendCachedReports(settings: Any?): Task<*>
}
