package app.consent.ui

import java.util.UUID

/**
 * One consent of the consent screen: what it is, and whether it is given or cannot be refused.
 */
data class ConsentItem(
    val id: UUID,
    val title: String,
    val description: String,
    val isAccepted: Boolean,
    val isRequired: Boolean
)
