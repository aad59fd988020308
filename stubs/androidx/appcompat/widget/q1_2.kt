package androidx.appcompat.widget

/** Stands for an appcompat listener interface whose members this project does not call. */
interface q1_2
