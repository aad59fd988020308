package core

/** A dual surface-processor node; [output] takes the processed surfaces on. */
class DualNodeHolder(@JvmField val output: Any?)
