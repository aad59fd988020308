/*
 * Declares a marker item type, one implementation of it, and lookup by index.
 */
package app.items

interface Item

class ItemImpl : Item

interface ItemSource {
    fun get(index: Int): Item
}
