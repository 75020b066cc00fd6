package app.consent.ui

/**
 * A row of plain text on the consent screen.
 */
data class TextItem(
    val text: String
)
