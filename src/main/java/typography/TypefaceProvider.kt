package typography

import android.graphics.Typeface

/**
 * Supplies the typeface for one kind of text; null keeps the typeface set in the layout.
 */
interface TypefaceProvider {
    val typeface: Typeface?
}
