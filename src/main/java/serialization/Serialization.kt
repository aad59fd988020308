package serialization

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

/** The serializers of one class, by type-argument keys. */
class CacheEntry {
    @JvmField
    val serializers = ConcurrentHashMap<Any, Any>()
}

/** Gives the serializer of a class with type arguments. */
interface SerializerCache {
    fun getSerializer(kClass: KClass<*>, types: ArrayList<KType>): Result<KSerializer<*>?>
}

/** A type argument as a cache key. */
data class TypeKey(val type: KType)
