package app.consent.ui

import androidx.fragment.app.Fragment

/**
 * The screens the consent flow can start with. The activity hosting a screen ends with
 * RESULT_OK and the choices in [EXTRA_CONSENTS] (item id as String -> Boolean) once they are
 * saved, or with RESULT_CANCELED when the user leaves without choosing.
 */
sealed class ConsentScreens {

    abstract fun create(): Fragment

    /** The list of all consent items with a save and a dismiss button. */
    object Default : ConsentScreens() {
        override fun create(): Fragment = ConsentListFragment()
    }

    companion object {
        const val EXTRA_CONSENTS = "consents"
    }
}
