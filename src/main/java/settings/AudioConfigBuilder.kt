package settings

/** An audio configuration: source, sample rate, channel count and format. */
data class AudioConfig(val audioSource: Int, val sampleRate: Int, val channelCount: Int, val audioFormat: Int)

/** Builds an [AudioConfig]; each value must be set before [build]. */
@Suppress("UNUSED_PARAMETER")
class AudioConfigBuilder(flags: Int, unused: Boolean) {
    var audioSource = -1
    var sampleRate = -1
    var channelCount = -1
    var audioFormat = -1

    fun build(): AudioConfig {
        check(audioSource != -1 && sampleRate > 0 && channelCount > 0 && audioFormat != -1) { "Missing required properties" }
        return AudioConfig(audioSource, sampleRate, channelCount, audioFormat)
    }
}
