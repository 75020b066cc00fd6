/*
 * Callbacks for consent accept, dismiss and per-group consent change events.
 */
package com.belbebex.mobileconsents.ui.base

import java.util.UUID

interface ConsentEventListener {
    fun onConsentAccepted()

    fun onConsentDismissed()

    fun onConsentChanged(
        consentGroupId: UUID,
        consented: Boolean
    )
}
