package positioning

/** Maps a packed screen position to a local one. */
fun interface PositionMapper {
    fun toLocal(position: Long): Long
}
