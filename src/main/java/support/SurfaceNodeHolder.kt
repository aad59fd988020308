package support

/** A surface-processor node; [output] takes the processed surfaces on. */
class SurfaceNodeHolder(@JvmField val output: Any?)
