package app.vision

import android.graphics.Point

/** A barcode found in a frame: its corner points, decoded text, flags and format. */
class Barcode(val points: Array<Point>?, val name: String, val flags: Int, val format: Int)
