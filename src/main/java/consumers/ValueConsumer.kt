/*
 * A one-method callback that takes a single nullable value.
 */
package consumers

fun interface ValueConsumer {
    fun accept(value: Any?)
}
