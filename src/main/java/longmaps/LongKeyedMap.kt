package longmaps

/** A map from Long keys to values. */
class LongKeyedMap(capacity: Int?) {
    private val map = HashMap<Long, Any?>(capacity ?: 16)

    fun get(key: Long): Any? = map[key]

    fun put(key: Long, value: Any?) {
        map[key] = value
    }

    fun remove(key: Long) {
        map.remove(key)
    }
}
