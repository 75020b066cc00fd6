/*
 * Shows a TextItem's text in one TextView. The provider's typeface is applied when both the
 * provider and its typeface are non-null.
 */
package app.consent.ui

import android.view.View
import android.widget.TextView
import typography.TypefaceProvider
import dk.elvotec.cphairport.R

/**
 * The viewholder for a text item.
 */
internal class TextItemViewHolder(itemView: View, private val typefaceProvider: TypefaceProvider?) :
    BaseViewHolder<TextItem>(itemView) {

    private val textView: TextView

    init {
        textView = itemView.findViewById<TextView>(R.id.text)!!
    }

    override fun bind(data: TextItem) {
        textView.apply {
            text = data.text
            // If either one is null, the view keeps the typeface it already had, including one set
            // by an earlier bind.
            typefaceProvider?.typeface?.let { typeface = it }
        }
    }
}
