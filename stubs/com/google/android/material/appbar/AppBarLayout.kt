package com.google.android.material.appbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import app.view.InsetsSnapshot

/**
 * Stands for material's AppBarLayout (members under their shrunk names): the window insets [g] it
 * last took and its status-bar foreground [x].
 */
open class AppBarLayout(context: Context) : LinearLayout(context) {
    @JvmField
    var g: InsetsSnapshot? = null

    @JvmField
    var x: Drawable? = null

    /** The top inset of the stored insets, 0 when none. */
    fun getTopInset(): Int = g?.top ?: 0
}
