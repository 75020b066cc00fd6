/*
 * Runs the front screen of parking booking. The user picks an interval on a calendar widget, may
 * type a campaign code, and taps continue to launch the booking activity with request code 327.
 * onResume reapplies the selectable window and the visibility that depends on whether a date is
 * chosen. The calendar's selection callbacks then animate between the "select a date" prompt and
 * the group of controls shown once a range exists. Login events and campaign-code edits both feed
 * updateCampaignAdvantage, which picks which of two advantage hints shows. A created booking
 * returns through onActivityResult and is passed to the presenter.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import static app.binding.TextViewBindings.textChanges;
import static com.jakewharton.rxbinding3.view.RxView.clicks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.VideoTextureView;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarConstants;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarSelection;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarTimeIntervalSelector;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarWidget;
import dk.elvotec.cphairport.app.parking.activity.ParkingBookingActivity;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;

import androidx.transition.AutoTransition;

import animation.HeaderAnimator;

import app.idp.IdpBackend;
import app.idp.UrlActionHandler;

import org.joda.time.DateTime;

import melderel.TransitionHelper;
import melderel.ViewUtils;

import kotlin.Unit;

import logging.Logger2;

import app.translations.Translations;

/**
 * Registered in initView as the calendar's selection listener, so the widget drives
 * onSelectionCleared and onSelectionChanged.
 */
public class ParkingFrontFragment extends BaseFragment<ParkingFrontFragment.ParkingFrontPresenter> implements CalendarWidget.OnDateSelectionChangedListener
{
	@BindView(R.id.header_overlay_top)
	View mViewHeaderOverlayTop;

	@BindView(R.id.header_overlay_bottom)
	View mViewHeaderOverlayBottom;

	@BindView(R.id.scroll_view)
	ListeningScrollView mScrollView;

	@BindView(R.id.toolbar_background)
	View mToolbarBackground;

	@BindView(R.id.parking_book_header_text_title)
	TextView mTVHeaderTitle;

	@BindView(R.id.parking_book_header_text_subtitle)
	TextView mTVHeaderSubtitle;

	@BindView(R.id.header_pic)
	VideoTextureView mVideoView;

	@BindView(R.id.parking_book_content_card)
	CardLayout mCalendarContentView;

	@BindView(R.id.parking_book_calendar)
	CalendarWidget mCalendar;

	@BindView(R.id.parking_book_select_date)
	TextView mTVSelectDate;

	@BindView(R.id.parking_book_time_start)
	CalendarTimeIntervalSelector mTimeSelectorStart;

	@BindView(R.id.parking_book_time_end)
	CalendarTimeIntervalSelector mTimeSelectorEnd;

	@BindView(R.id.parking_book_campaign_code)
	EditText mETCampaignCode;

	@BindView(R.id.parking_book_campaign_code_advantage)
	View mCampaignCodeAdvantage;

	@BindView(R.id.parking_book_campaign_code_advantage_overridden)
	View mCampaignCodeAdvantageOverridden;

	@BindView(R.id.parking_book_button_continue)
	Button mBtnContinue;

	@BindView(R.id.parking_book_group_date_selected)
	Group mGroupDateSelected;

	@BindView(R.id.parking_front_terms_cancellation_button)
	Button mBtnTermsCancellation;

	@BindView(R.id.parking_front_terms_button)
	Button mBtnTerms;

	@BindDimen(R.dimen.activity_vertical_margin)
	int mTopMargin;

	@Override
	protected void initView(View view, Context context, @Nullable Bundle savedInstanceState, @Nullable Bundle savedViewState)
	{
		// Binds the video to the fragment lifecycle; with looping off, the header video plays
		// once.
		mVideoView.setLifecycle(getLifecycle());
		mVideoView.setLoop(false);
		mVideoView.setVideoResources(R.raw.parking_bgvideo);

		// Both time selectors step in 30-minute increments, for example 10:00, 10:30, 11:00.
		mTimeSelectorStart.setInterval(30);
		mTimeSelectorEnd.setInterval(30);

		mCalendar.setOnDateSelectionChangedListener(this);
		// The selectors are handed to the calendar as its from and to time inputs.
		mCalendar.setTimeSelectorFrom(mTimeSelectorStart);
		mCalendar.setTimeSelectorTo(mTimeSelectorEnd);

		// Each subscription goes into disposables, so it is released together with the fragment's
		// other subscriptions.
		disposables.add(clicks(mBtnContinue).subscribe(this::onContinueClicked));

		// The header animation needs measured sizes, because its scroll range comes from the video
		// height, so it waits until the root view is laid out.
		ViewUtils.runWhenLaidOut(view, this::animateHeaderOnScroll);

		// Sets the initial hint state without animation, before any login or text event arrives.
		updateCampaignAdvantage(false);
		// Each login or logout event from the identity backend re-evaluates the hints, also
		// without animation.
		disposables.add(IdpBackend.getInstance().getEvents().subscribe(this::onAdvantageStateChanged));
		// Text is mapped to empty or non-empty and deduplicated, so the animated update runs only
		// when the field switches state; typing "A" then "AB" triggers it once.
		disposables.add(textChanges(mETCampaignCode)
				.map(i -> hasCampaignCodeText(i))
				.distinctUntilChanged()
				.subscribe(this::onCampaignCodeChanged)
		);

		// The context from initView is captured to resolve and open the terms URLs.
		disposables.add(clicks(mBtnTermsCancellation).subscribe(clk -> openCancellationTerms(context, clk)));
		disposables.add(clicks(mBtnTerms).subscribe(clk -> openTerms(context, clk)));
	}

	@Override
	protected boolean shouldTrackScreen()
	{
		// Automatic screen tracking is turned off for this fragment.
		return false;
	}

	@Override
	protected int getLayoutRes()
	{
		return R.layout.fragment_parking_front;
	}

	@Override
	public CPHAnalytics.Screen getScreen()
	{
		return CPHAnalytics.Screen.PARKING;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 327 is the request code that startBooking passes to the booking activity, so only that
		// launch is handled; a cancelled result or missing data is ignored.
		if (requestCode == 327 && resultCode == Activity.RESULT_OK && data != null)
		{
			String bookingGuid = data.getStringExtra("result_booking_guid");
			// The listener is the presenter; without one, the booking GUID is dropped.
			if (listener != null)
			{
				listener.onBookingCreated(bookingGuid);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Ensures the calendar has a state before reading it; on the first resume this creates the
		// default interval selection.
		final CalendarSelection calendarState = getOrCreateCalendarState();
		final boolean isDateSelected = (calendarState.selectedRange != null);

		// Exactly one of the prompt and the date-selected group is visible at a time.
		mTVSelectDate.setVisibility(isDateSelected ? View.GONE : View.VISIBLE);
		mGroupDateSelected.setVisibility(isDateSelected ? View.VISIBLE : View.GONE);

		// Recomputed on each resume, so the earliest bookable time stays one hour ahead of now;
		// resuming at 14:10 allows 15:10 today up to 15:10 one year later.
		calendarState.earliestDate = DateTime.now().plusMinutes(60);
		calendarState.latestDate = calendarState.earliestDate.plusYears(1);

		// Makes the widget redraw with the new bounds.
		mCalendar.requestRefresh();
	}

	private CalendarSelection getOrCreateCalendarState()
	{
		// A state is built only when the widget has none, so an existing selection survives later
		// resumes.
		if (!mCalendar.isInitialized())
		{
			final CalendarSelection calendarState = new CalendarSelection(CalendarConstants.SelectionMode.INTERVAL);

			// In interval mode a stay must last 120 to 480 minutes, that is 2 to 8 hours.
			calendarState.intervalMinutes = 120;
			calendarState.maxDurationMinutes = 480;
			calendarState.minDurationMinutes = 120;

			mCalendar.setCalendarState(calendarState);
		}

		return mCalendar.getCalendarState();
	}

	@Override
	public void onSelectionCleared(CalendarWidget calendarWidget)
	{
		// The null check skips callbacks that arrive after unbind has nulled the views.
		if (mCalendarContentView != null)
		{
			TransitionHelper.apply(mCalendarContentView, this::applyDateClearedLayout);
		}
	}

	@Override
	public void onSelectionChanged(CalendarWidget calendarWidget, CalendarSelection calendarSelection)
	{
		final CalendarSelection.DateRange selectedRange = calendarSelection.selectedRange;
		// A change that leaves no complete range does nothing here.
		if (selectedRange != null)
		{
			Logger2.d("Date selection changed: %s", selectedRange);
			if (mCalendarContentView != null)
			{
				TransitionHelper.apply(mCalendarContentView, this::applyDateSelectedLayout);
				// Posted, so the scroll runs after the layout change and measures the button at
				// its new position.
				mScrollView.post(this::scrollToContinueButton);
			}
		}
	}

	private void applyDateClearedLayout(ConstraintSet constraintSet, TransitionHelper.Options outOptions)
	{
		// Mirrors the visibility set in onResume when no range is selected.
		constraintSet.setVisibility(mGroupDateSelected.getId(), View.GONE);
		constraintSet.setVisibility(mTVSelectDate.getId(), View.VISIBLE);
	}

	private void applyDateSelectedLayout(ConstraintSet constraintSet, TransitionHelper.Options outOptions)
	{
		// The custom transition applies only while resumed. It excludes the calendar itself, so
		// only the rest of the card animates.
		if (isResumed())
		{
			outOptions.useLevels = true;
			(outOptions.transition = new AutoTransition())
					.excludeTarget(mCalendar, true);
		}

		// The inverse of applyDateClearedLayout.
		constraintSet.setVisibility(mGroupDateSelected.getId(), View.VISIBLE);
		constraintSet.setVisibility(mTVSelectDate.getId(), View.GONE);
	}

	private void scrollToContinueButton()
	{
		if (mScrollView != null)
		{
			// Scrolls so the continue button's bottom edge meets the bottom of the visible area;
			// with the button top at 1500, height 100 and viewport 800, the target is 1500 - 800 +
			// 100 = 800.
			mScrollView.smoothScrollTo(0, (int) ViewUtils
					.getRelativeTop(mBtnContinue, mScrollView) - mScrollView.getHeight() + mBtnContinue.getHeight());
		}
	}

	private void onContinueClicked(Unit evt)
	{
		startBooking();
	}

	private void animateHeaderOnScroll()
	{
		// The animator maps the scroll position to view properties over the range 0 to twice the
		// header video height.
		final HeaderAnimator animator = new HeaderAnimator(mScrollView);
		final DecelerateInterpolator interpolator = new DecelerateInterpolator();

		int scrollRange = mVideoView.getHeight() * 2;
		animator.setScrollRange(0, scrollRange);

		animator.animate(mVideoView)
				.reset()
				.duration(0.5f)
				.start();

		animator.animate(mViewHeaderOverlayBottom)
				.reset()
				.duration(0.5f)
				.start();

		// The toolbar background fades in between 15% and 35% of the range; a video 600 px tall
		// gives a range of 1200, so the fade runs from 180 to 420 px of scroll.
		animator.animate(mToolbarBackground)
				.fromAlpha(0f).toAlpha(1f)
				.fromTranslation(scrollRange * 0.15f).toTranslation(scrollRange * 0.35f)
				.interpolator(interpolator);

		animator.animate(mTVHeaderTitle)
				.reset()
				.duration(0.35f)
				.fromAlpha(1f).toAlpha(0f)
				.start();

		animator.animate(mTVHeaderTitle)
				.fromAlpha(1f).toAlpha(0f)
				.duration(2);

		animator.animate(mTVHeaderSubtitle)
				.reset()
				.duration(0.4f)
				.fromAlpha(1f).toAlpha(0f)
				.start();

		animator.animate(mTVHeaderSubtitle)
				.fromAlpha(1f).toAlpha(0f)
				.duration(2);
	}

	private void onAdvantageStateChanged(IdpBackend.LoginEvent event)
	{
		updateCampaignAdvantage(false);
	}

	/**
	 * Returns a boxed Boolean so it fits the Rx stream; the text is empty exactly when the result
	 * is false.
	 */
	private static Boolean hasCampaignCodeText(CharSequence text)
	{
		return text.length() > 0;
	}

	private void onCampaignCodeChanged(Boolean hasCampaignCode)
	{
		// The flag is ignored; updateCampaignAdvantage rereads the text field itself and animates
		// the change.
		updateCampaignAdvantage(true);
	}

	private void updateCampaignAdvantage(boolean animate)
	{
		// Login events can arrive while no view exists, so the method returns early.
		if (!isViewCreated())
		{
			return;
		}

		final boolean isLoggedIn = IdpBackend.getInstance().isLoggedIn();
		final boolean hasCampaignCode = !TextUtils.isEmpty(mETCampaignCode.getText());

		// When logged out, both hints are GONE. When logged in, the advantage hint shows while no
		// code is entered, and the overridden hint shows once a code exists. The hidden one is
		// INVISIBLE, so it keeps its layout space.
		int visibility = (!isLoggedIn) ? View.GONE : (!hasCampaignCode) ? View.VISIBLE : View.INVISIBLE;
		ViewUtils.setVisibilityAnimated(visibility, animate, mCampaignCodeAdvantage);

		visibility = (!isLoggedIn) ? View.GONE : (hasCampaignCode) ? View.VISIBLE : View.INVISIBLE;
		ViewUtils.setVisibilityAnimated(visibility, animate, mCampaignCodeAdvantageOverridden);
	}

	private static void openCancellationTerms(Context context, Unit evt)
	{
		// The URL comes from a translation key paired with a string resource.
		String url = Translations.getInstance().translateResource(R.string.parking_front_terms_cancellation_url_key, R.string.parking_front_terms_cancellation_url);
		UrlActionHandler.getInstance().openUrl(context, url);
	}

	private static void openTerms(Context context, Unit evt)
	{
		String url = Translations.getInstance().translateResource(R.string.parking_front_terms_url_key, R.string.parking_front_terms_url);
		UrlActionHandler.getInstance().openUrl(context, url);
	}

	private void startBooking()
	{
		final CalendarSelection calendarState = getOrCreateCalendarState();
		final CalendarSelection.DateRange dateRange = calendarState.selectedRange;

		// With no range selected, the continue click does nothing.
		if (dateRange != null)
		{
			final ParkingBookingState state = new ParkingBookingState(dateRange.start, dateRange.end);
			final String voucherCode = mETCampaignCode.getText().toString();
			// An empty code is left off the booking state.
			if (!TextUtils.isEmpty(voucherCode))
			{
				state.setCampaignCode(voucherCode);
			}
			// Request code 327 must match the check in onActivityResult.
			ParkingBookingActivity.startBooking(this, state, 327);
		}
	}

	/**
	 * The host implements this contract and receives the GUID of a created booking.
	 */
	public interface ParkingFrontPresenter extends BaseFragment.FragmentListener
	{
		void onBookingCreated(String bookingGuid);
	}
}
