package platform

/** The system overlays, by the names the framework sends. */
enum class OverlayMode(val encodedName: String) {
    TOP_OVERLAYS("SystemUiOverlay.top"),
    BOTTOM_OVERLAYS("SystemUiOverlay.bottom");

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(encodedName: String): OverlayMode =
            values().firstOrNull { it.encodedName == encodedName } ?: throw NoSuchFieldException("No such SystemUiOverlay: $encodedName")
    }
}

/** The brightness of system bar icons, by the names the framework sends. */
enum class IconBrightness(val encodedName: String) {
    LIGHT("Brightness.light"),
    DARK("Brightness.dark");

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(encodedName: String): IconBrightness =
            values().firstOrNull { it.encodedName == encodedName } ?: throw NoSuchFieldException("No such Brightness: $encodedName")
    }
}
