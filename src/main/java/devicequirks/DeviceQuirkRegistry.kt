package devicequirks

import android.os.Build
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import java.util.Locale
import quirks.QuirkSet

/**
 * The quirks of the device the app runs on, decided from [Build] by the camera library's device
 * lists each time they are read.
 */
object DeviceQuirkRegistry {
    /** Samsung models whose output is cropped more than asked, with the API levels affected (null: all). */
    private val extraCroppingModels = mapOf(
        "SM-T580" to null, "SM-J710MN" to 21..26, "SM-A320FL" to null,
        "SM-G570M" to null, "SM-G610F" to null, "SM-G610M" to 21..26
    )

    /** Galaxy S7 devices with extra surface combinations. */
    private val extraCombinationsDevices = setOf("heroqltevzw", "heroqltetmo")

    /** Pixel models with extra level-3 surface combinations. */
    private val extraCombinationsGoogleModels = setOf("PIXEL 6", "PIXEL 6 PRO", "PIXEL 7", "PIXEL 7 PRO", "PIXEL 8", "PIXEL 8 PRO")

    /** Prefixes of the Galaxy S24 models with extra level-3 surface combinations. */
    private val extraCombinationsSamsungModels = listOf("SM-S921", "SC-51E", "SCG25", "SM-S926", "SM-S928", "SC-52E", "SCG26")

    val quirks: QuirkSet
        get() {
            val brand = Build.BRAND.lowercase(Locale.US)
            val model = Build.MODEL.uppercase(Locale.US)
            val found = ArrayList<Any>()
            if (brand == "samsung" && model in extraCroppingModels && extraCroppingModels[model]?.contains(Build.VERSION.SDK_INT) != false) {
                found.add(ExtraCroppingQuirk())
            }
            if (Build.DEVICE.lowercase(Locale.US) in extraCombinationsDevices ||
                brand == "google" && model in extraCombinationsGoogleModels ||
                brand == "samsung" && extraCombinationsSamsungModels.any { model.startsWith(it) }
            ) {
                found.add(ExtraSupportedSurfaceCombinationsQuirk())
            }
            if (brand == "motorola" && model == "MOTO E5 PLAY") {
                found.add(ExtraSupportedOutputSizeQuirk())
            }
            return QuirkSet(found)
        }
}
