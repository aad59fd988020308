package app.bridge2

import android.content.Context
import java.util.Locale

/** Holds the application Context whose resources are looked up. */
class ContextHolder(val context: Context) {
    companion object {
        /** The locale of a BCP 47 language tag such as "fr" or "pt-BR". */
        fun localeOf(tag: String): Locale = Locale.forLanguageTag(tag)
    }
}
