package collect

object CollectionFactory {
    /** An ordered set of [items]. */
    @JvmStatic
    fun of(vararg items: Any?): Set<Any?> = linkedSetOf(*items)
}
