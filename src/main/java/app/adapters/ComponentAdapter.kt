package app.adapters

import app.components.Component

/** Hands a component out to the code that asks the provider for it. */
class ComponentAdapter(val component: Component)
