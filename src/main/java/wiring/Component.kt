package wiring

/** A component of the app's dependency graph. */
class Component
