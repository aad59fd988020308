package com.google.android.material.button

/** Stands for a material button callback (shrunk name) told an int and a float. */
interface c_2 {
    fun d(i: Int, f: Float)
}
