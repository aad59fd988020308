package media

/** The accessibility side of a view: [handler] is the engine's accessibility handler once attached. */
class AccessibilityState(var handler: Any? = null)
