/*
 * Adapter for a mixed list in which each element's runtime class picks the row: a ConsentItem gets
 * a switch row and anything else a text row. Every element must therefore be a ConsentItem or a
 * TextItem, because binding casts it. The constructor's callback is handed to every consent row,
 * so switch toggles reach the owner.
 */
package app.consent.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dk.elvotec.cphairport.R
import java.util.UUID

/**
 * Shows text rows and consent rows; switch changes go to onConsentItemChanged.
 */
internal class ConsentListAdapter(
    private val onConsentItemChanged: (UUID, Boolean) -> Unit
) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    private var items: List<Any> = emptyList()

    fun submit(newItems: List<Any>) {
        // The caller's list is kept as it is, and the full notify redraws every row, since no diff
        // is computed.
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The view type chosen here is mapped to a holder class by onCreateViewHolder, and
     * onBindViewHolder uses that holder class to pick the cast.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position] is ConsentItem) TYPE_CONSENT else TYPE_TEXT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_CONSENT) {
            ConsentItemViewHolder(
                inflater.inflate(R.layout.item_consent, parent, false), null, onConsentItemChanged, null
            )
        } else {
            TextItemViewHolder(inflater.inflate(R.layout.item_consent_text, parent, false), null)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (holder) {
            is ConsentItemViewHolder -> holder.bind(items[position] as ConsentItem)
            is TextItemViewHolder -> holder.bind(items[position] as TextItem)
        }
    }

    private companion object {
        const val TYPE_TEXT = 0
        const val TYPE_CONSENT = 1
    }
}
