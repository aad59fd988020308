package androidx.appcompat.widget

import java.lang.reflect.Method

/** Stands for appcompat's ViewUtils before SDK 29: the looked-up View.computeFitSystemWindows. */
object ViewUtils {
    /** Whether the lookup was tried. */
    @JvmField
    var a = false

    @JvmField
    var b: Method? = null
}
