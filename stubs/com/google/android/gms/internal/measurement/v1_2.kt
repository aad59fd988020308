package com.google.android.gms.internal.measurement

/** Stands for Play services' holder of the boolean-setting flags: [b].a.a is a [w1_2]. */
class v1_2<T>(@JvmField val a: T) {
    companion object {
        @JvmField val b = v1_2(v1_2(w1_2()))
    }
}
