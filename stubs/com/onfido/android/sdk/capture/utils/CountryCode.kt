package com.onfido.android.sdk.capture.utils

/** Stands for the ID-capture SDK's countries, each with its ISO alpha-3 code. */
enum class CountryCode(val alpha3: String) {
    GB("GBR"), FR("FRA"), DE("DEU"), ES("ESP"), IT("ITA"), US("USA");

    companion object {
        /** The country with the alpha-3 [code], or null. */
        @JvmStatic
        fun fromAlpha3(code: String): CountryCode? = values().firstOrNull { it.alpha3 == code }
    }
}
