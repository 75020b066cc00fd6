package app.consent.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row of the consent screen that shows one item of type T.
 */
internal abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(data: T)
}
