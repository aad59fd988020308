package processing

/** A surface that a processor node made for one output. */
open class ProcessedSurface

/** The edge into a processor node; [target] is its use-case target (2 is video). */
class ProcessingEdge(@JvmField val target: Int)

/** Takes the processed surfaces of a node on. */
fun interface NodeOutputHandler {
    fun handle(surface: ProcessedSurface)
}

/** Takes the processed surfaces of a dual node on. */
fun interface DualNodeOutputHandler {
    fun handle(surface: ProcessedSurface)
}
