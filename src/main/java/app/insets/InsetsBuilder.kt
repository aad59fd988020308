package app.insets

import android.graphics.Insets
import android.graphics.Rect
import android.view.WindowInsets

/** Copies window insets with new system-window sides; one class per SDK range. */
interface InsetsBuilder {
    fun setInsets(insets: Rect)

    fun build(): WindowInsetsWrapper
}

/** SDK 20-28: WindowInsets.replaceSystemWindowInsets. */
open class Impl20(protected val source: WindowInsetsWrapper) : InsetsBuilder {
    protected var sides = Rect()

    override fun setInsets(insets: Rect) {
        sides = insets
    }

    @Suppress("DEPRECATION")
    override fun build() = WindowInsetsWrapper(source.toWindowInsets()!!.replaceSystemWindowInsets(sides))
}

/** SDK 29: WindowInsets.Builder with the system-window insets. */
open class Impl29(source: WindowInsetsWrapper) : Impl20(source) {
    @Suppress("DEPRECATION")
    override fun build() =
        WindowInsetsWrapper(WindowInsets.Builder(source.toWindowInsets()!!).setSystemWindowInsets(Insets.of(sides)).build())
}

/** SDK 30 and later: WindowInsets.Builder with the system bars' insets. */
open class Impl30(source: WindowInsetsWrapper) : Impl20(source) {
    override fun build() =
        WindowInsetsWrapper(
            WindowInsets.Builder(source.toWindowInsets()!!).setInsets(WindowInsets.Type.systemBars(), Insets.of(sides)).build()
        )
}

class Impl31(source: WindowInsetsWrapper) : Impl30(source)

class Impl34(source: WindowInsetsWrapper) : Impl30(source)

class Impl35(source: WindowInsetsWrapper) : Impl30(source)

class Impl36(source: WindowInsetsWrapper) : Impl30(source)
