package common

object TargetNames {
    private val names = linkedMapOf(1 to "PREVIEW", 2 to "VIDEO_CAPTURE", 4 to "IMAGE_CAPTURE")

    /** The names of the use-case targets set in [targets], joined by "|". */
    @JvmStatic
    fun describe(targets: Int): String = names.filterKeys { targets and it != 0 }.values.joinToString("|")
}
