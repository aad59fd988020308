package app.scanning

import android.graphics.Point
import android.graphics.Rect

/** A scanned barcode as listeners see it. */
interface ListenerInfo {
    fun getBoundingRect(): Rect?

    fun getName(): String

    fun getFlags(): Int

    fun getPoints(): Array<Point>?

    fun getFormat(): Int
}
