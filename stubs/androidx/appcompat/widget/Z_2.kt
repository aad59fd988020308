package androidx.appcompat.widget

/** Stands for an appcompat widget callback (shrunk name) that takes one int. */
interface Z_2 {
    fun b(i: Int)
}
