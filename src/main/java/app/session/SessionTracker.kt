package app.session

/** Follows a session; [target] is what its subscriptions are counted on. */
class SessionTracker(var target: Any?)
