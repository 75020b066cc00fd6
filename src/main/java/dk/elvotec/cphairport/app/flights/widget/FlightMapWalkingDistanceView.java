/*
 * A vertical, horizontally centred panel holding a walking-distance text and a passport-interval
 * text, inflated from its own layout with a background drawable and even padding.
 */
package dk.elvotec.cphairport.app.flights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;

public class FlightMapWalkingDistanceView extends LinearLayout {

	@BindView(R.id.txt_map_walking_distance) TextView mTVWalkingDistance;
	@BindView(R.id.txt_map_passport_interval) TextView mTVPassportInterval;
	@BindDimen(R.dimen.default_spacing_half) int mPadding;

	public FlightMapWalkingDistanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.flights_map_walking_distance, this);
		ButterKnife.bind(this, this);
		// mPadding is only filled by the bind call above, so this has to come after it; before
		// binding it would still be 0.
		setPadding(mPadding, mPadding, mPadding, mPadding);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundResource(R.drawable.map_walking_distance_background);
	}
}
