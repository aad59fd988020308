package com.onfido.api.client.data

/** Stands for the ID-capture API's document sides, with the ids the API uses. */
enum class InternalDocSide(val id: String) {
    FRONT("front"),
    BACK("back"),
}
