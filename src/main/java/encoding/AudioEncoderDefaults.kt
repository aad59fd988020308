package encoding

/** The sample rates that audio encoders support everywhere. */
object AudioEncoderDefaults {
    val values = listOf(8000, 11025, 16000, 22050, 24000, 32000, 44100, 48000)
}
