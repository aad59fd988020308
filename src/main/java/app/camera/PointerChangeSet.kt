package app.camera

/** The changes of one pointer batch, keyed by pointer id, with the batch they came from. */
class PointerChangeSet(
    @JvmField val changes: longmaps.LongKeyedMap,
    @JvmField val batch: pointer.PointerEventBatch,
    @JvmField val kind: Int,
)
