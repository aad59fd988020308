package androidx.appcompat.widget

/** Stands for an appcompat widget callback (shrunk name) that takes one int. */
interface i0_2 {
    fun l(i: Int)
}
