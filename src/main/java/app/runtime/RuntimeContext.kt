package app.runtime

/** The runtime's context; PlatformAdapter does not keep it. */
class RuntimeContext
