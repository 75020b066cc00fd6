/*
 * Card that stacks an optional title, rows, separators and an optional footer in a
 * ConstraintLayout and publishes row clicks. Every add or remove posts relayoutChildren through
 * scheduleRelayout, which rebuilds all constraints as one packed vertical chain. addViewWithParams
 * keeps the footer last, while setTitle inserts at index 0. ItemPopulater rows add themselves on
 * construction and, when selectable, push their data item into a shared PublishSubject that
 * callers read through clicksOf.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;

import app.ui.attrs.StyleableAttrs;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.util.TypefaceCache;

import kotlin.Unit;
import populater.BasePopulater;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import view.ViewExtensionsKt;

public class CardItemList<T> extends CardLayout {

	private TextView titleView;
	protected int separatorColor, halfSpacing;
	private LayoutInflater inflater;
	private View footerView;
	private final Runnable relayoutRunnable = this::relayoutChildren;
	private final PublishSubject<T> clicksPublisher = PublishSubject.create();

	public CardItemList(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Several changes made in the same pass collapse into one relayout, because each call cancels
	 * the pending post before posting again. For example, three quick addSeparator calls remove
	 * two pending posts and leave one.
	 */
	private void scheduleRelayout() {
		removeCallbacks(relayoutRunnable);
		post(relayoutRunnable);
	}

	private PublishSubject<T> getClicksPublisher() {
		return clicksPublisher;
	}

	private void init(Context context, AttributeSet attrs) {
		inflater = LayoutInflater.from(context);
		separatorColor = ContextCompat.getColor(context, R.color.separator);
		halfSpacing = context.getResources().getDimensionPixelSize(R.dimen.default_spacing_half);

		if (attrs != null) {
			TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.cardItemList);
			String title = attributes.getString(0);
			if (title != null) {
				setTitle(title);
			}
			attributes.recycle();
		}

	}


	public void removeFooterView() {
		if (footerView != null) {
			removeChildView(footerView);
			footerView = null;
		}
	}


	public void removeChildView(View view) {
		removeView(view);
		scheduleRelayout();
	}

	/**
	 * ConstraintSet addresses views by id, so any child without an id gets a generated one first.
	 * Without this, clone would fail on that child.
	 */
	public void relayoutChildren() {
		int childCount = getChildCount();
		int[] ids = new int[childCount];
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			if (child.getId() == View.NO_ID) {
				child.setId(ViewCompat.generateViewId());
			}
			ids[i] = child.getId();
		}

		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this);

		// A chain needs at least two views, so a lone child is centred between parent top and
		// bottom instead. Centring on both side edges lets MATCH_CONSTRAINT widths span the card.
		if (childCount > 0) {
			// Stack all children vertically in a packed chain
			if (childCount > 1) {
				constraintSet.createVerticalChain(0, ConstraintSet.TOP, 0, ConstraintSet.BOTTOM, ids, null, ConstraintSet.CHAIN_PACKED);
			} else {
				constraintSet.centerVertically(getChildAt(0).getId(), 0);
			}
			for (int i = 0; i < childCount; ++i) {
				constraintSet.centerHorizontally(ids[i], 0);
			}

			// Each separator gets half-spacing above unless it is first, and below unless it is
			// last. With four children, a separator at index 3 gets only the top margin.
			for (int i = 0; i < childCount; ++i) {
				View child = getChildAt(i);
				if (!(child instanceof SeparatorView)) {
					continue;
				}

				View view = child;
				int id = view.getId();
				if (i > 0) {
					constraintSet.setMargin(id, ConstraintSet.TOP, halfSpacing);
				}
				if (i < childCount - 1) {
					constraintSet.setMargin(id, ConstraintSet.BOTTOM, halfSpacing);
				}
			}
		}

		constraintSet.applyTo(this);
	}

	public LayoutInflater getLayoutInflater() {
		return inflater;
	}

	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * Any previous footer is removed first. The new footer is appended at the end, because the
	 * keep-last rule in addViewWithParams skips the footer itself.
	 */
	public void setFooterView(View footerView) {
		removeFooterView();
		this.footerView = footerView;
		addFullWidthView(footerView);
		scheduleRelayout();
	}

	/**
	 * A null or empty title removes the title view. Otherwise the view is created once, inserted
	 * at index 0 and reused on later calls.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			if (titleView == null) {
				Context context = getContext();
				AppCompatTextView titleView = new AppCompatTextView(context);
				this.titleView = titleView;
				titleView.setTextAppearance(context, R.style.TextHeaderLight_Large);
				titleView.setTypeface(TypefaceCache.getRegular(context));
				addViewAt(titleView, 0);
			}
			titleView.setText(title);
		} else if (titleView != null) {
			removeChildView(titleView);
			titleView = null;
		}
	}

	public void addFullWidthView(View child) {
		addViewAt(child, -1);
	}

	public void addViewAt(View child, int index) {
		addViewWithParams(child, index, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
	}

	public void addViewWithParams(View child, int index, ConstraintLayout.LayoutParams params) {
		// Keep the footer as the last child
		if (footerView != null && child != footerView) {
			// Only appends are redirected. With a footer at index 2 of three children, index -1 or
			// 3 becomes 2, which pushes the footer to 3. Any other explicit index passes through
			// unchanged.
			if (index < 0 || index == getChildCount()) {
				index = getChildCount() - 1;
			}
		}
		addView(child, index, params);
		scheduleRelayout();
	}

	public void addSeparator() {
		// Width 0 is MATCH_CONSTRAINT, so the separator spans the card as a line one pixel high.
		addViewWithParams(new SeparatorView(getContext(), separatorColor), -1, new ConstraintLayout.LayoutParams(0, 1));
	}

	static class SeparatorView extends View {

		public SeparatorView(Context context, int separatorColor) {
			super(context);
			setBackgroundColor(separatorColor);
		}

	}

	/**
	 * The row adds its own view to the card at construction. When selectable, every emission from
	 * getViewFlow for that view is mapped to the row's data, passed to onToggle, then forwarded
	 * into the card's clicks publisher.
	 */
	public static abstract class ItemPopulater<T> extends BasePopulater<T> {

		public ItemPopulater(CardItemList<T> cardList, int resId, T data, boolean selectable) {
			super(cardList.getLayoutInflater(), resId, data);
			View view = this.view;
			cardList.addFullWidthView(view);
			if (selectable) {
				ViewExtensionsKt.getViewFlow(view).map(it -> passThrough(data, it)).doOnNext(this::onToggle)
						.subscribe(cardList.getClicksPublisher());
			}
		}

		private static <T> T passThrough(T data, Unit it) {
			return data;
		}

		void onToggle(T data) {
		}

	}

	/**
	 * The check state is held in the checkmark view's selected flag and starts false. Because
	 * onToggle runs in doOnNext before the item reaches the publisher, subscribers already see the
	 * flipped state through isChecked.
	 */
	public static abstract class CheckMarkItemViewPopulater<T> extends ItemPopulater<T> {

		@BindView(R.id.cell_title)
		protected TextView mTVTitle;

		@BindView(R.id.cell_checkmark)
		protected ImageView mIVCheckmark;

		public CheckMarkItemViewPopulater(CardItemList<T> cardList, T data) {
			super(cardList, R.layout.cell_checkmark, data, true);
			setChecked(false);
		}

		public boolean isChecked() {
			return mIVCheckmark.isSelected();
		}

		public void setChecked(boolean checked) {
			mIVCheckmark.setSelected(checked);
		}

		@Override
		void onToggle(T data) {
			setChecked(!isChecked());
		}

		@Override
		protected void populate(Context context, T data) {
			mTVTitle.setText(titleOf(data));
		}

		protected abstract String titleOf(T data);
	}

	/**
	 * ofType narrows the shared stream to items that are instances of clazz.
	 */
	public Observable<T> clicksOf(Class<T> clazz) {
		return clicksPublisher.ofType(clazz);
	}
}
