package privacy

import android.view.View

/** Reads and sets the content sensitivity of a screen: 0 auto, 1 sensitive, 2 not sensitive. */
interface SensitivityHandler {
    fun getContentSensitivity(): Int

    fun setContentSensitivity(value: Int)
}

/** The content sensitivity of [view] (SDK 35 and up). */
class ViewSensitivity(private val view: View) : SensitivityHandler {
    override fun getContentSensitivity(): Int = view.contentSensitivity

    override fun setContentSensitivity(value: Int) {
        view.contentSensitivity = value
    }
}
