package datamatrix

import com.google.zxing.datamatrix.encoder.SymbolInfo

/** A Data Matrix message being encoded: the read position, the codewords written so far and the symbol size. */
class EncoderState(val message: CharSequence) {
    var position = 0

    /** The codewords written so far; [writeCodeword] appends to this same builder. */
    val codewords = StringBuilder()

    /** The encodation mode chosen for the next step (0 ASCII ... 5 Base256), -1 when unchanged. */
    var newEncoding = -1

    var symbolInfo: SymbolInfo = SymbolInfo.lookup(0)

    fun hasMoreCharacters(): Boolean = position < message.length

    fun currentChar(): Char = message[position]

    /** Picks a larger symbol when [length] codewords do not fit the current one. */
    fun updateSymbolInfo(length: Int) {
        if (length > symbolInfo.dataCapacity) {
            symbolInfo = SymbolInfo.lookup(length)
        }
    }

    fun writeCodeword(codeword: Char) {
        codewords.append(codeword)
    }
}
