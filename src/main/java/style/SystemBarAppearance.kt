package style

import platform.IconBrightness

/** The colours and icon brightness of the status and navigation bars; null leaves one as it is. */
data class SystemBarAppearance(
    val statusBarColor: Int?,
    val statusBarIconBrightness: IconBrightness?,
    val systemStatusBarContrastEnforced: Boolean?,
    val systemNavigationBarColor: Int?,
    val systemNavigationBarIconBrightness: IconBrightness?,
    val systemNavigationBarDividerColor: Int?,
    val systemNavigationBarContrastEnforced: Boolean?,
    val kind: Int,
)
