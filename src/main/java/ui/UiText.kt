package ui

/**
 * One translation of a label: the text and the language it is written in.
 */
data class UiText(
    val languageCode: String,
    val text: String
)
