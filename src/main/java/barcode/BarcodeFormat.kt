package barcode

/** The barcode symbologies: ZXing's enum. */
typealias BarcodeFormat = com.google.zxing.BarcodeFormat
