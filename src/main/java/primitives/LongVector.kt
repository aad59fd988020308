package primitives

/** A growable list of longs: the first [size] entries of [content]. */
class LongVector(initialCapacity: Int) {
    var size = 0
    var content = LongArray(initialCapacity)
}
