package io.flutter.view

import android.view.View
import android.view.accessibility.AccessibilityEvent

/** Stands for the engine's accessibility bridge (shrunk name): events for the virtual nodes of root view [a]. */
class l_2(@JvmField val a: View) {
    /** An event of [eventType] whose source is virtual node [virtualId]. */
    fun e(virtualId: Int, eventType: Int): AccessibilityEvent {
        val event = AccessibilityEvent(eventType)
        event.packageName = a.context.packageName
        event.setSource(a, virtualId)
        return event
    }

    /** Sends [event] up through the root view's parent. */
    fun i(event: AccessibilityEvent) {
        a.parent?.requestSendAccessibilityEvent(a, event)
    }

    /** Sends an event of [eventType] for virtual node [virtualId]. */
    fun h(virtualId: Int, eventType: Int) {
        i(e(virtualId, eventType))
    }
}
