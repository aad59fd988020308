package app.camera

/** Keeps the component that a provider hands out. */
class ComponentHolder(var component: Any?)
