package datamatrix

/** One Data Matrix encodation step: encodes characters of [EncoderState] into its codewords. */
interface EncodableWriter {
    fun encode(state: EncoderState)
}
