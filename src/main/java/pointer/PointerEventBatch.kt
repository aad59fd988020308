package pointer

/** The pointer events (PointerEventData) of one input frame. */
class PointerEventBatch(@JvmField val events: List<*>)
