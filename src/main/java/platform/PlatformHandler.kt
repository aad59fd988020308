package platform

import style.SystemBarAppearance

/** Applies the platform channel's calls to the app's window; the host activity provides it. */
interface PlatformHandler {
    fun showSystemOverlays(overlays: List<OverlayMode>)

    fun setSystemUiOverlayStyle(style: SystemBarAppearance)
}
