package com.onfido.android.sdk.capture.config

/** Stands for the ID-capture SDK's callback that receives each captured document, selfie or video. */
interface MediaCallback {
    fun onMediaCaptured(result: MediaResult)
}
