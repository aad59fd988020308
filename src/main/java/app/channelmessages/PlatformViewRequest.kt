package app.channelmessages

import java.nio.ByteBuffer

/** A request from the Dart side to create platform view [viewId] of [viewType]. */
data class PlatformViewRequest(
    val viewId: Int,
    val viewType: String,
    val logicalWidth: Double,
    val logicalHeight: Double,
    val logicalTop: Double,
    val logicalLeft: Double,
    val direction: Int,
    val displayMode: Any?,
    val params: ByteBuffer?,
)
