package com.google.android.gms.internal.measurement

import java.util.concurrent.ConcurrentHashMap

/** Stands for a Play services measurement flag: the value stored under its name, else its default. */
class StoredFlag(val name: String, private val default: Any?) {
    fun get(): Any? = values[name] ?: default

    companion object {
        /** The flag store: values set here by flag name replace the defaults (numbers as Long). */
        @JvmField val values = ConcurrentHashMap<String, Any>()
    }
}
