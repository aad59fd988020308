package conversion

/** Converts a source record to the platform's record type. */
interface RecordConverter {
    fun toPlatformRecord(rec: Any?): Any
}
