package app.workflow

/** An event that the workflow screen acts on once, named by [name]. */
open class OneOffUiEvent(@JvmField val name: String)
