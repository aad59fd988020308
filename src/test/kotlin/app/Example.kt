/*
 * Prints three values when run as a test under Robolectric: the width and height in modules of the
 * QR code DispatchHandler encodes for "hello", and the current values of its two flags.
 */
package app

import app.bridge.DispatchHandler
import com.google.zxing.BarcodeFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's example: prints what a few of the library's jobs computed. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test fun run() {
        val qr = DispatchHandler(0).encodeBarcode("hello", BarcodeFormat.QR_CODE, null)
        println("QR code for \"hello\": ${qr.width}x${qr.height} modules")
        println("max realtime events per day: ${DispatchHandler.MAX_REALTIME_EVENTS_PER_DAY.getFlagValue()}")
        println("attribution URI scheme: ${DispatchHandler.ATTRIBUTION_URI_SCHEME.getFlagValue()}")
    }
}
