/*
 * Provides a single-date filter for a search widget and shows a calendar overlay inside a given
 * container. attachTo must run first: it registers the filter, sets the label format and routes
 * the filter's clicks to showCalendar. The overlay is inflated once and reused; each show syncs
 * the calendar to the current value, adds the overlay to the container and reveals it in a circle
 * from under the filter button. Choosing a date, or tapping the overlay's root, shrinks the
 * overlay and then removes it.
 */
package dk.elvotec.cphairport.app.flights.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarConstants;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarSelection;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarWidget;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.Refreshable;

import app.translations.Translations;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import melderel.TransitionHelper;
import melderel.ViewUtils;

import kotlin.Unit;

import com.jakewharton.rxbinding3.view.RxView;

public class FlightsSearchWidgetDateFilter extends SearchWidget.SearchFilter<LocalDate> implements CalendarWidget.OnDateSelectionChangedListener {
	private ConstraintLayout container;
	/**
	 * Created on the first show and kept after hiding, so later shows reuse the same calendar.
	 */
	private FilterViewHolder viewHolder;

	public FlightsSearchWidgetDateFilter() {
		super(Translations.getInstance().translateResource(R.string.flights_search_date_filter_default_text_key, R.string.flights_search_date_filter_default_text));
	}

	private void showCalendar() {
		if(viewHolder == null) {
			// Inflated without attaching, because the view is added to the container on each show
			// and removed after each hide.
			ConstraintLayout root = (ConstraintLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.widget_search_calendar_filter, container, false);
			viewHolder = new FilterViewHolder(root);
			CalendarWidget calendar = viewHolder.getCalendar();
			CalendarSelection selection = new CalendarSelection(CalendarConstants.SelectionMode.SINGLE);
			// Computed once, when the overlay is first built, not on every show.
			selection.earliestDate = DateTime.now().minusDays(1);
			calendar.setCalendarState(selection);
			calendar.setOnDateSelectionChangedListener(this);
			disposables.add(
				RxView.clicks(root)
					.subscribe(this::onDismissRequested)
			);
		}


		CalendarSelection calendarState = viewHolder.getCalendar().getCalendarState();
		LocalDate localDate = getValue();
		// Mirrors the current value into the calendar as a range starting at midnight of that day;
		// no value clears the selection.
		calendarState.selectedRange = localDate != null ? new CalendarSelection.DateRange(localDate.toDateTime(LocalTime.MIDNIGHT)) : null;

		viewHolder.getCalendar().requestRefresh();

		final View view = viewHolder.getRoot();
		// Zero width and height, together with the centring constraints below, make the overlay
		// match the container in both directions.
		container.addView(view, new ConstraintLayout.LayoutParams(0, 0));
		TransitionHelper.apply(container, (constraint, options) -> applyCenterConstraints(view, constraint, options));

		View button = getButton();

		// Reveal from the bottom centre of the filter button
		int centerX = (int) ViewUtils.relativeX(button, container) + button.getWidth() / 2;
		// e.g. a button at x 100 and y 50, 80 wide and 40 high, in container coordinates gives a
		// centre of (140, 90).
		int centerY = (int) ViewUtils.relativeY(button, container) + button.getHeight();

		viewHolder.showAt(centerX, centerY);
	}

	public void hideCalendar() {
		// Does nothing before the first show; the overlay leaves the container only once the
		// shrinking animation ends.
		if(viewHolder != null) viewHolder.hideAnimated(this::removeFilterView);
	}

	public boolean isCalendarShowing() {
		// Decided by window attachment rather than by whether the holder exists, since the holder
		// outlives each hide.
		return viewHolder != null && viewHolder.getCalendar().isAttachedToWindow();
	}

	private void removeFilterView() {
		container.removeView(viewHolder.getRoot());
	}

	private static void applyCenterConstraints(View view, ConstraintSet constraint, TransitionHelper.Options options) {
		int id = view.getId();
		constraint.constrainHeight(id, 0);
		constraint.constrainWidth(id, 0);
		constraint.centerHorizontally(id, ConstraintSet.PARENT_ID);
		constraint.centerVertically(id, ConstraintSet.PARENT_ID);
	}

	private void onFilterChosen(SearchWidget widget, SearchWidget.SearchFilter filter) {
		widget.unfocus();
		showCalendar();
	}

	private void onDismissRequested(Unit clickEvent) {
		hideCalendar();
	}

	@Override public void onSelectionCleared(CalendarWidget calendarWidget) { }

	@Override
	public void onSelectionChanged(CalendarWidget calendarWidget, CalendarSelection newState) {
		// A null range keeps the previous value, yet the overlay still closes.
		CalendarSelection.DateRange selectedRange = newState.selectedRange;

		if(selectedRange != null) {
				setValue(selectedRange.start.toLocalDate());
		}

		hideCalendar();
	}

	public void attachTo(final SearchWidget widget, ConstraintLayout container) {
		widget.setFilter(this);
		setLabelFunction(FormatUtils::formatShortDate);
		this.container = container;
		disposables.add(
			clicks().subscribe(filter -> onFilterChosen(widget, filter))
		);
	}

	/**
	 * Owns the inflated overlay and its circular reveal; the root gets a generated id so
	 * constraint sets in the container can address it.
	 */
	static class FilterViewHolder {
		private final ConstraintLayout root;
		@BindView(R.id.calendar_filter_guideline_vertical) Guideline mGuidelineVertical;
		@BindView(R.id.calendar_filter_guideline_horizontal) Guideline mGuidelineHorizontal;
		@BindView(R.id.calendar_filter_calendar_widget) CalendarWidget mCalendar;
		@BindView(R.id.calendar_filter_card) CardLayout mCard;
		@BindView(R.id.calendar_filter_arrow) View mArrow;

		@BindDimen(R.dimen.default_spacing) int mSpacing;

		FilterViewHolder(ConstraintLayout root) {
			this.root = root;
			root.setId(ViewCompat.generateViewId());
			ButterKnife.bind(this, root);
		}

		void showAt(int x, int y) {
			// Moves the reveal centre down by the default spacing; e.g. (140, 90) with 16px
			// spacing becomes (140, 106).
			y += mSpacing;
			applyGuidelines(x, y);
			// Runs after layout so the guideline changes and the card size are in effect when the
			// radius is measured.
			int finalX = x, finalY = y;
			ViewUtils.runAfterLayout(root, () -> hideCircle(finalX, finalY));
		}

		void hideAnimated(final Refreshable onEnd) {
			// Shrinks toward the horizontal middle of the arrow, at its top edge.
			int x = (int) (mArrow.getX() + mArrow.getWidth() / 2f);
			int y = (int) mArrow.getY();
			revealCircle(x, y, false, onEnd);
		}

		public CalendarWidget getCalendar() {
			return mCalendar;
		}

		public ConstraintLayout getRoot() {
			return root;
		}

		private float computeRevealRadius(int x, int y) {
			// The card's diagonal: a 300 by 400 card gives sqrt(90000 + 160000) = 500.
			double a = mCard.getWidth(), b = mCard.getHeight();
			double radius = a * a + b * b;
			return (float) Math.sqrt(radius);
		}

		private void applyGuidelines(int x, int y) {
			TransitionHelper.apply(root, (constraintSet, options) -> {
				constraintSet.setGuidelineBegin(mGuidelineVertical.getId(), x);
				constraintSet.setGuidelineBegin(mGuidelineHorizontal.getId(), y);
			});
		}

		private void hideCircle(int x, int y) {
			revealCircle(x, y, true, null);
		}

		private void revealCircle(int x, int y, boolean forward, final Refreshable onEnd) {
			float radius = computeRevealRadius(x, y);
			// Forward grows the circle from 0 to the radius; backward shrinks it from the radius
			// to 0.
			float startRadius = forward ? 0 : radius;
			float endRadius = !forward ? 0 : radius;
			Animator animator = ViewAnimationUtils.createCircularReveal(root, x, y, startRadius, endRadius);
			// Only hideAnimated passes a callback, which then runs after the circle reaches zero.
			if(onEnd != null) {
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						onEnd.refresh();
					}
				});
			}
			animator.start();
		}
	}
}
