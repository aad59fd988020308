package app.settings

/** The app settings that the crash reporter loads; [collectReports] lets cached reports go out. */
class AppSettings(val collectReports: Boolean)
