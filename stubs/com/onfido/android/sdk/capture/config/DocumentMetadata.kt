package com.onfido.android.sdk.capture.config

/** Stands for the ID-capture SDK's metadata of a captured document. */
class DocumentMetadata(val side: String, val type: String, val issuingCountry: String?)
