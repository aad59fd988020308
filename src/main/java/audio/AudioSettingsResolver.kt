package audio

import android.media.AudioFormat
import android.media.MediaRecorder
import android.util.Range
import encoding.AudioEncoderDefaults
import media.AudioRequest
import kotlin.math.abs

/** Resolves the unset parts of an audio request. */
object AudioSettingsResolver {
    /** The requested source, or the camcorder microphone when none is set. */
    fun resolveSource(request: AudioRequest): Int =
        if (request.source == -1) MediaRecorder.AudioSource.CAMCORDER else request.source

    /** The requested format, or 16-bit PCM when none is set. */
    fun resolveFormat(request: AudioRequest): Int =
        if (request.format == -1) AudioFormat.ENCODING_PCM_16BIT else request.format

    /** The standard rate in [range] nearest [target]; [target] held within the range when none is in it. */
    @Suppress("UNUSED_PARAMETER")
    fun resolveSampleRate(range: Range<Int>, channelCount: Int, audioFormat: Int, target: Int): Int =
        AudioEncoderDefaults.values.filter { range.contains(it) }.minByOrNull { abs(it - target) } ?: range.clamp(target)
}
