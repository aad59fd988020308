package logging

/** Receives the installer's results and diagnostics. */
interface InstallResultLogger {
    fun logInstallResult(code: Int, data: Any?)

    fun logCompressedProfile()
}
