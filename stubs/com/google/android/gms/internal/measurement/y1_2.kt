package com.google.android.gms.internal.measurement

/** Stands for Play services' holder of the string-setting flags: [b].a.a is a [z1_2]. */
class y1_2<T>(@JvmField val a: T) {
    companion object {
        @JvmField val b = y1_2(y1_2(z1_2()))
    }
}
