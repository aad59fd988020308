package com.google.android.gms.internal.measurement

import java.util.function.Supplier

/** Stands for Play services' loader of measurement flags: [b] supplies the flag store. */
class X1_2 {
    companion object {
        @JvmField val b: Supplier<Map<String, Any>> = Supplier { StoredFlag.values }
    }
}
