package app.reports

import app.settings.AppSettings
import app.state.StateValue
import java.io.File
import java.util.concurrent.Executor

/**
 * The crash reports cached as files under [directory]: crash reports in "reports", native ones in
 * "native". [upload] hands one report to the crash backend.
 */
class ReportController(val directory: File, upload: (File) -> Unit) {
    /** The settings that the last settings load stored. */
    val settings = StateValue<AppSettings?>(null)
    val reportsSender = ReportQueue(File(directory, "reports"), upload)
    val reportsRegistry = ReportQueue(File(directory, "native"), upload)

    companion object {
        /** Closes the reports still open from the last run (".open"), so that they count as cached. */
        fun prepare(controller: ReportController) {
            for (queue in listOf(controller.reportsSender, controller.reportsRegistry)) {
                queue.directory.listFiles { file -> file.name.endsWith(".open") }?.forEach {
                    it.renameTo(File(queue.directory, it.name.removeSuffix(".open")))
                }
            }
        }
    }
}

/** One directory of cached reports. */
class ReportQueue(val directory: File, private val upload: (File) -> Unit) {
    /** Sends the reports when [settings] let reports be collected. */
    fun send(executor: Executor?, settings: AppSettings?) {
        if (settings?.collectReports == true) sendReports(executor)
    }

    /** Uploads and then deletes each cached report, oldest name first, on [executor] or here. */
    fun sendReports(executor: Executor?) {
        (executor ?: Executor { it.run() }).execute {
            cached().forEach {
                upload(it)
                it.delete()
            }
        }
    }

    private fun cached() = directory.listFiles { file -> !file.name.endsWith(".open") }.orEmpty().sorted()
}
