package errors

/** A captured media result that cannot be passed on; [kind] names the case (11: unknown result type). */
class MediaException(@JvmField val kind: Int) : RuntimeException("Unknown media result (kind $kind)")
