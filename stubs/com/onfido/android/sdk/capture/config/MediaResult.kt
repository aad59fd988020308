package com.onfido.android.sdk.capture.config

/** Stands for the ID-capture SDK's captured media results. */
abstract class MediaResult {
    class DocumentResult(val fileData: MediaFile, val documentMetadata: DocumentMetadata) : MediaResult()

    class LivenessResult(val fileData: MediaFile) : MediaResult()

    class SelfieResult(val fileData: MediaFile) : MediaResult()
}
