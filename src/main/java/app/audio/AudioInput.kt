package app.audio

/** An audio source that a recording reads from. */
open class AudioInput
