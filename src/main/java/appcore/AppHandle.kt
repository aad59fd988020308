package appcore

/** The app instance that components are built for, known by its name. */
class AppHandle(val name: String)
