package app.consent.ui

import java.util.Locale

/**
 * Provides a list of locales.
 */
interface LocaleProvider {

    /**
     * Returns the list of locales.
     */
    val locales: List<Locale>
}
