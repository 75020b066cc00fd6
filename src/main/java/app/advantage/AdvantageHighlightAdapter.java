/*
 * Shows highlight cards in a RecyclerView and reports when their images have settled. Each view
 * holder builds a card at the size last given to setCardSize, listens to that card's image loading
 * and feeds a load counter shared across the adapter. When that counter first drops back to zero,
 * onAllHighlightsLoaded fires once.
 */
package app.advantage;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.app.advantage.widget.AdvantageHighlightCard;
import dk.elvotec.cphairport.model.advantage.AdvantageHighlight;

import java.util.ArrayList;
import java.util.List;

public class AdvantageHighlightAdapter extends RecyclerView.Adapter<AdvantageHighlightAdapter.HighlightViewHolder> {
	public interface HighlightListener {
		void onAllHighlightsLoaded();
	}

	private List<AdvantageHighlight> highlights;

	private int cardWidth;
	private int cardHeight;

	/**
	 * Started image loads minus finished ones. loadingFinished latches the first time this reaches
	 * zero and is never cleared here, so the listener fires at most once per adapter.
	 */
	private int loadingCount;
	private boolean loadingFinished;

	private HighlightListener listener;

	@Override
	public HighlightViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		AdvantageHighlightCard card = new AdvantageHighlightCard(parent.getContext());
		return new HighlightViewHolder(card);
	}

	@Override
	public void onBindViewHolder(HighlightViewHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		return highlights != null ? highlights.size() : 0;
	}

	public void setListener(HighlightListener listener) {
		this.listener = listener;
	}

	public void setCardSize(int width, int height) {
		this.cardWidth = width;
		this.cardHeight = height;
	}

	/**
	 * Copies the list, so later changes to the caller's list don't reach the adapter; a null list
	 * throws from the ArrayList constructor. The old rows are reported removed before the new ones
	 * are reported inserted.
	 */
	public void setHighlights(List<AdvantageHighlight> highlights) {
		if (this.highlights != null) {
			notifyItemRangeRemoved(0, this.highlights.size());
		}

		this.highlights = new ArrayList<>(highlights);
		notifyItemRangeInserted(0, this.highlights.size());
	}

	class HighlightViewHolder extends RecyclerView.ViewHolder implements AdvantageHighlightCard.Listener {
		private final AdvantageHighlightCard card;

		HighlightViewHolder(AdvantageHighlightCard card) {
			super(card);
			this.card = card;
			// The size is read once, when the holder is created, so calling setCardSize later
			// leaves existing holders at their old size.
			card.setImageSize(cardWidth, cardHeight);
			card.setListener(this);
		}

		void bind(int position) {
			AdvantageHighlight highlight = highlights.get(position);
			card.bindData(highlight);
		}

		@Override
		public void onImageLoading(AdvantageHighlightCard card) {
			loadingCount++;
		}

		@Override
		public void onImageResult(AdvantageHighlightCard card, boolean success) {
			// Success and failure both count as finished. Example: two loads start (count 2), one
			// result brings it to 1, the second brings it to 0 and notifies; any later result is
			// ignored.
			if (!loadingFinished) {
				loadingCount--;

				if (loadingCount == 0) {
					loadingFinished = true;

					if (listener != null) {
						listener.onAllHighlightsLoaded();
					}
				}
			}
		}
	}
}
