package com.onfido.android.sdk.capture.config

/** Stands for the ID-capture SDK's captured file: its bytes, type and name. */
class MediaFile(val fileData: ByteArray, val fileType: String, val fileName: String)
