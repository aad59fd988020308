package com.google.android.gms.internal.measurement

/** Stands for Play services' factory of measurement test flags. */
class Z1_2 {
    companion object {
        @JvmField val a = n1_2()
    }
}
