package matrix

/** A barcode symbol's modules: ZXing's bit matrix. */
typealias BitMatrix = com.google.zxing.common.BitMatrix
