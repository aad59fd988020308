package profile

/** A failed profile request. */
class GraphException(message: String?) : RuntimeException(message)
