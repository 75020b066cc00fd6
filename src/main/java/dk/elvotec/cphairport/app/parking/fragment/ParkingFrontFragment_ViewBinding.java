/*
 * Binds the annotated views and the margin dimension of ParkingFrontFragment, and clears them
 * again. The constructor looks up each view by id under the given root and assigns it to the
 * fragment's field. It then reads the margin in whole pixels from resources. unbind nulls every
 * view field and then calls the superclass; a binding can be unbound only once.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.VideoTextureView;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarTimeIntervalSelector;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarWidget;

import butterknife.internal.Utils;

public class ParkingFrontFragment_ViewBinding extends BaseFragment_ViewBinding
{
	/**
	 * Held until unbind; null afterwards marks the binding as cleared.
	 */
	private ParkingFrontFragment target;

	public ParkingFrontFragment_ViewBinding(ParkingFrontFragment target, View view)
	{
		// Lets the base class bind its own fields before this class assigns its own.
		super(target, view);
		this.target = target;

		// Each lookup throws if the id is missing or the view has the wrong type; the description
		// string names the field in that error.
		target.mScrollView = Utils.findRequiredViewAsType(view, R.id.scroll_view, "field 'mScrollView'", ListeningScrollView.class);
		target.mVideoView = Utils.findRequiredViewAsType(view, R.id.header_pic, "field 'mVideoView'", VideoTextureView.class);
		target.mViewHeaderOverlayBottom = Utils.findRequiredView(view, R.id.header_overlay_bottom, "field 'mViewHeaderOverlayBottom'");
		target.mViewHeaderOverlayTop = Utils.findRequiredView(view, R.id.header_overlay_top, "field 'mViewHeaderOverlayTop'");
		target.mToolbarBackground = Utils.findRequiredView(view, R.id.toolbar_background, "field 'mToolbarBackground'");
		target.mTVHeaderTitle = Utils.findRequiredViewAsType(view, R.id.parking_book_header_text_title, "field 'mTVHeaderTitle'", TextView.class);
		target.mTVHeaderSubtitle = Utils.findRequiredViewAsType(view, R.id.parking_book_header_text_subtitle, "field 'mTVHeaderSubtitle'", TextView.class);
		target.mCalendarContentView = Utils.findRequiredViewAsType(view, R.id.parking_book_content_card, "field 'mCalendarContentView'", CardLayout.class);
		target.mCalendar = Utils.findRequiredViewAsType(view, R.id.parking_book_calendar, "field 'mCalendar'", CalendarWidget.class);
		target.mTVSelectDate = Utils.findRequiredViewAsType(view, R.id.parking_book_select_date, "field 'mTVSelectDate'", TextView.class);
		target.mTimeSelectorStart = Utils.findRequiredViewAsType(view, R.id.parking_book_time_start, "field 'mTimeSelectorStart'", CalendarTimeIntervalSelector.class);
		target.mTimeSelectorEnd = Utils.findRequiredViewAsType(view, R.id.parking_book_time_end, "field 'mTimeSelectorEnd'", CalendarTimeIntervalSelector.class);
		target.mETCampaignCode = Utils.findRequiredViewAsType(view, R.id.parking_book_campaign_code, "field 'mETCampaignCode'", EditText.class);
		target.mCampaignCodeAdvantage = Utils.findRequiredView(view, R.id.parking_book_campaign_code_advantage, "field 'mCampaignCodeAdvantage'");
		target.mCampaignCodeAdvantageOverridden = Utils.findRequiredView(view, R.id.parking_book_campaign_code_advantage_overridden, "field 'mCampaignCodeAdvantageOverridden'");
		target.mBtnContinue = Utils.findRequiredViewAsType(view, R.id.parking_book_button_continue, "field 'mBtnContinue'", Button.class);
		target.mGroupDateSelected = Utils.findRequiredViewAsType(view, R.id.parking_book_group_date_selected, "field 'mGroupDateSelected'", Group.class);
		target.mBtnTermsCancellation = Utils.findRequiredViewAsType(view, R.id.parking_front_terms_cancellation_button, "field 'mBtnTermsCancellation'", Button.class);
		target.mBtnTerms = Utils.findRequiredViewAsType(view, R.id.parking_front_terms_button, "field 'mBtnTerms'", Button.class);

		Context context = view.getContext();
		Resources res = context.getResources();
		// getDimensionPixelSize converts the dimension to whole pixels for the current screen
		// density.
		target.mTopMargin = res.getDimensionPixelSize(R.dimen.activity_vertical_margin);
	}

	@Override
	public void unbind()
	{
		ParkingFrontFragment target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// With the view fields nulled, the fragment no longer holds views it no longer owns; its
		// null checks, such as the one on mCalendarContentView, rely on this. mTopMargin is a
		// primitive and stays set.
		target.mScrollView = null;
		target.mVideoView = null;
		target.mViewHeaderOverlayBottom = null;
		target.mViewHeaderOverlayTop = null;
		target.mToolbarBackground = null;
		target.mTVHeaderTitle = null;
		target.mTVHeaderSubtitle = null;
		target.mCalendarContentView = null;
		target.mCalendar = null;
		target.mTVSelectDate = null;
		target.mTimeSelectorStart = null;
		target.mTimeSelectorEnd = null;
		target.mETCampaignCode = null;
		target.mCampaignCodeAdvantage = null;
		target.mCampaignCodeAdvantageOverridden = null;
		target.mBtnContinue = null;
		target.mGroupDateSelected = null;
		target.mBtnTermsCancellation = null;
		target.mBtnTerms = null;

		// Base class bindings are released last, after this class's fields.
		super.unbind();
	}
}
