package app.consent.ui

/**
 * A screen of the consent flow: it can finish the flow with the user's choices or without them.
 */
interface ConsentFragmentHost {

    /** Ends the flow, reporting each consent item's choice by item id. */
    fun finishWithConsents(consents: Map<java.util.UUID, Boolean>)

    /** Ends the flow without saving any choice. */
    fun finishDismissed()
}
