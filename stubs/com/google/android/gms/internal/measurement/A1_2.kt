package com.google.android.gms.internal.measurement

/** Stands for Play services' holder of a string measurement setting, null unless stored. */
class A1_2 {
    companion object {
        @JvmField val a = StoredFlag("measurement.string_setting", null)
    }
}
