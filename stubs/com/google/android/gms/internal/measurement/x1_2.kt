package com.google.android.gms.internal.measurement

/** Stands for Play services' holder of a boolean measurement setting, false unless stored. */
class x1_2 {
    companion object {
        @JvmField val a = StoredFlag("measurement.boolean_setting", false)
    }
}
