package com.onfido.android.sdk.capture.model

/** Stands for the ID-capture SDK's NFC setting: off, or on as optional or required. */
sealed class NFCOptions {
    object Disabled : NFCOptions()

    sealed class Enabled : NFCOptions() {
        object Optional : Enabled()

        object Required : Enabled()
    }
}
