package com.onfido.workflow.internal.ui

/** Stands for the ID-capture SDK's workflow screen: it takes the one-off UI events it shows. */
open class WorkflowFragment {
    @JvmField
    val events = ArrayList<Any>()

    fun handleOneOffUIEvent(event: Any) {
        events.add(event)
    }
}
