package support

/** Checks on what a provider hands out. */
object ProvisionChecks {
    @JvmStatic
    fun requireProvided(instance: Any?) {
        if (instance == null) throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }
}
