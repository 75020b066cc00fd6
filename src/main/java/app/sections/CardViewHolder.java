/*
 * Holder whose item view is a card widget. bind and bindPayloads look up the item through getItem
 * and hand it to the card, and attach and detach wrap the base disposable scope with card hooks.
 * Subclasses supply getItem.
 */
package app.sections;

import butterknife.ButterKnife;

import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;

import java.util.List;

public abstract class CardViewHolder<TCard extends BaseCardWidget<TItem>, TItem>
        extends BaseViewHolder {

    protected TCard card;

    protected CardViewHolder(final TCard card) {
        super(card);
        this.card = card;
        ButterKnife.bind(this, card);
    }


    @Override
    public void bind(int position) {
        // Negative positions such as RecyclerView.NO_POSITION, and null items, skip binding.
        if (position >= 0) {
            TItem item = getItem(position);
            if (item != null) {
                onBindCard(card, item);
                card.bindData(item);
            }
        }
    }


    @Override
    public final void onAttach2() {
        super.onAttach2();
        // Runs after the container exists, so it may add disposables. onCardDetached runs after
        // disposal, when adding one throws.
        onCardAttached(card);
    }


    @Override
    public final void onDetach2() {
        super.onDetach2();
        onCardDetached(card);
    }


    @Override
    public void bindPayloads(int position, List<Object> payloads) {
        if (position >= 0) {
            TItem item = getItem(position);
            if (item != null) {
                card.updateData(item, payloads);
            }
        }
    }

    protected void onBindCard(TCard card, TItem item) {

    }

    public void onCardAttached(TCard card) {}


    public void onCardDetached(TCard card) {}


    protected abstract TItem getItem(int position);
}
