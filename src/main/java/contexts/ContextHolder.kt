package contexts

/** Holds the application Context. */
typealias ContextHolder = app.bridge2.ContextHolder
