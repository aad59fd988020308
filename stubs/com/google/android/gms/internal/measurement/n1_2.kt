package com.google.android.gms.internal.measurement

/** Stands for Play services' measurement flag factory: [a] makes flags read from [StoredFlag.values]. */
class n1_2 {
    fun g(id: Int, name: String, default: Long): StoredFlag = StoredFlag(name, default)

    fun i(id: Int, name: String, default: String): StoredFlag = StoredFlag(name, default)

    companion object {
        @JvmField val a = n1_2()
    }
}
