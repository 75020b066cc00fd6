package typography

/**
 * Typefaces for the consent item texts; a null entry keeps the layout's typeface.
 */
data class TypefaceSettings(
    val title: TypefaceProvider? = null,
    val description: TypefaceProvider? = null
)
