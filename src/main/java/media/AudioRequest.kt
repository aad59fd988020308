package media

import android.util.Range

/** What a recording asks of its audio; -1 and [UNSPECIFIED_RANGE] leave a value to the resolver. */
class AudioRequest(
    val source: Int = -1,
    val format: Int = -1,
    val channelCount: Int = -1,
    val sampleRateRange: Range<Int> = UNSPECIFIED_RANGE,
) {
    companion object {
        @JvmField
        val UNSPECIFIED_RANGE = Range(0, 0)
    }
}
