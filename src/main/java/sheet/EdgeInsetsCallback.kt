package sheet

import android.view.View
import android.view.Window
import com.google.android.material.bottomsheet.BottomSheetBehavior
import viewsupport.WindowInsetsState

/** Pads a bottom sheet by the status bar's inset while it slides under it, once the dialog's window is set. */
class EdgeInsetsCallback(private val sheet: View?, private val insets: WindowInsetsState) :
    BottomSheetBehavior.BottomSheetCallback() {
    private var window: Window? = null

    fun setWindow(window: Window?) {
        this.window = window
        sheet?.let { onSlide(it, 0f) }
    }

    override fun onSlide(sheet: View, offset: Float) {
        if (window == null) return
        val top = if (sheet.top < insets.top) insets.top - sheet.top else 0
        sheet.setPadding(sheet.paddingLeft, top, sheet.paddingRight, sheet.paddingBottom)
    }
}
