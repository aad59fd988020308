package app.util

import android.content.res.Configuration
import android.os.LocaleList

object ConfigurationUtil {
    /** The locales of [configuration], most preferred first. */
    @JvmStatic
    fun getLocales(configuration: Configuration): LocaleList = configuration.locales
}
