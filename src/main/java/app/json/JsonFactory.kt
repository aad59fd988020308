/*
 * Wraps a string as a JSON primitive and returns it as Any.
 */
package app.json

import kotlinx.serialization.json.JsonPrimitive

object JsonFactory {
    /** A JSON string. */
    @JvmStatic
    fun primitive(value: String): Any = JsonPrimitive(value)
}
