/*
 * Holds optional label texts for the consent screen. Each one defaults to null, so a caller can
 * pass only the labels it needs.
 */
package app.consent.ui

data class LabelText(
    val title: String? = null,
    val acceptAllButtonTitle: String? = null,
    val saveSelectionButtonTitle: String? = null,
    val privacyDescription: String? = null,
    val privacyPolicyLongtext: String? = null,
    val readMoreButton: String? = null,
    val requiredSectionHeader: String? = null,
    val optionalSectionHeader: String? = null,
    val readMoreScreenHeader: String? = null
)
