package com.onfido.api.client.data

/** Stands for the ID-capture API's document types, with the ids the API uses. */
enum class DocType(val id: String) {
    PASSPORT("passport"),
    DRIVING_LICENCE("driving_licence"),
    NATIONAL_IDENTITY_CARD("national_identity_card"),
    RESIDENCE_PERMIT("residence_permit"),
    VISA("visa"),
    WORK_PERMIT("work_permit"),
    GENERIC("generic"),
}
