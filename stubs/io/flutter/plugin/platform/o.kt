package io.flutter.plugin.platform

import app.channelmessages.PlatformViewRequest
import app.channelmessages.TouchEvent

/**
 * Stands for the embedding's platform-views controller (shrunk name): the views created by id,
 * their direction, focus and the touches sent to them. An unknown or repeated id is an
 * IllegalStateException.
 */
class o {
    /** The view host (an s_2). */
    @JvmField
    var b: Any? = s_2()

    val views = LinkedHashMap<Int, PlatformViewRequest>()

    val touches = ArrayList<TouchEvent>()

    var focusedId: Int? = null

    /** Creates a view. */
    fun f(request: PlatformViewRequest) {
        check(request.viewId !in views) { "Trying to create an already created platform view, view id: ${request.viewId}" }
        views[request.viewId] = request
        focusedId = request.viewId
    }

    /** Disposes a view. */
    fun i(id: Int) {
        view(id)
        views.remove(id)
        if (focusedId == id) focusedId = null
    }

    /** Takes the focus from a view. */
    fun n(id: Int) {
        view(id)
        if (focusedId == id) focusedId = null
    }

    /** Sets a view's layout direction. */
    fun c(id: Int, direction: Int) {
        views[id] = view(id).copy(direction = direction)
    }

    /** Sends a touch to a view. */
    fun e(touch: TouchEvent) {
        view(touch.viewId)
        touches.add(touch)
    }

    private fun view(id: Int): PlatformViewRequest = checkNotNull(views[id]) { "No platform view with id: $id" }
}
