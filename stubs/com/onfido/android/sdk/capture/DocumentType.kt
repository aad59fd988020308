package com.onfido.android.sdk.capture

/** Stands for the ID-capture SDK's document types. */
enum class DocumentType {
    PASSPORT, DRIVING_LICENCE, NATIONAL_IDENTITY_CARD, RESIDENCE_PERMIT, VISA, WORK_PERMIT, GENERIC
}
