/*
 * Holds the display text for a privacy preferences and consent interface, with a list of UiText
 * entries for each title, label, section header and button.
 */
package ui

/**
 * Being a data class, equality, hashCode and copy cover all fourteen fields, so two instances are
 * equal only when every list is equal.
 */
data class UiTexts(
    val privacyPreferencesTitle: List<UiText>,
    val privacyPreferencesDescription: List<UiText>,
    val privacyPreferencesTabLabel: List<UiText>,
    val privacyCenterButton: List<UiText>,
    val acceptAllButton: List<UiText>,
    val rejectAllButton: List<UiText>,
    val acceptSelectedButton: List<UiText>,
    val savePreferencesButton: List<UiText>,
    val privacyCenterTitle: List<UiText>,
    val poweredByLabel: List<UiText>,
    val consentPreferencesLabel: List<UiText>,
    val requiredTableSectionHeader: List<UiText>,
    val optionalTableSectionHeader: List<UiText>,
    val readMoreScreenHeader: List<UiText>
)
