// Stands for CameraX's use-case configuration types under their shrunk names: option bundles,
// option keys, and the builder and config views through which a use case reads them.
package androidx.camera.core.impl

/** Options readable by key (Config). */
interface n0_2 {
    /** The value of [key]; throws IllegalArgumentException when it is not set. */
    fun e(key: Any): Any?
}

/** A device quirk (Quirk); mutable options are handed out under this type too. */
interface T_2

/** An immutable options bundle (OptionsBundle). */
open class s0_2(@JvmField val options: HashMap<Any, Any?>) : n0_2 {
    override fun e(key: Any): Any? =
        if (options.containsKey(key)) options[key] else throw IllegalArgumentException("Option does not exist: $key")

    companion object {
        /** A copy of [config]. */
        @JvmStatic
        fun i(config: s0_2): s0_2 = s0_2(HashMap(config.options))
    }
}

/** A mutable options bundle (MutableOptionsBundle). */
class o0_2 private constructor() : s0_2(HashMap()), T_2 {
    /** Sets or replaces the value of [key]. */
    fun u(key: Any, value: Any?) {
        options[key] = value
    }

    companion object {
        @JvmStatic
        fun l(): o0_2 = o0_2()
    }
}

/** A use-case config; [N0] is the capture-type key. */
interface S0_2 : n0_2 {
    companion object {
        val N0: Any = "captureType"
    }
}

/** A preview config over a copy of options (PreviewConfig). */
class t0_2(private val config: s0_2) : S0_2 {
    override fun e(key: Any): Any? = config.e(key)
}

/** Holds the mirror-mode key [x0] (ImageOutputConfig). */
object h0_2 {
    @JvmField
    val x0: Any = "mirrorMode"
}

/** The capture types of use cases. */
enum class U0_2 {
    PREVIEW
}

/** A use-case config builder: its mutable options and what it hands out. */
interface z0_2 {
    fun l(): n0_2

    fun j(): T_2
}

/** Builds the use-case config. */
interface R0_2 {
    fun v(): S0_2
}
