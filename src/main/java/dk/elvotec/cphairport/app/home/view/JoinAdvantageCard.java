/*
 * Home card with a single join button: a tap goes through onDepressClick, which calls
 * onAdvantageRefresh on the home listener when one is set and then posts a campaign click
 * analytics event placed on the home card. bind leaves the views unchanged whatever card it
 * receives.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.model.home.HomeCard;

public class JoinAdvantageCard extends BaseHomeCard {

    @BindView(R.id.textView_join_advantage_button) TextView mBtnJoinAdvantage;

    public JoinAdvantageCard(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.card_join_advantage;
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        mBtnJoinAdvantage.setOnClickListener(this::onAdvantageClick);
    }

    @Override
    public void bind(HomeCard card) {
    }

    private void onAdvantageClick(View v) {
        onDepressClick();
    }

    @Override
    protected void onDepressClick() {
        if (homeListener != null) {
            homeListener.onAdvantageRefresh();
        }
        // The event is posted even when no listener is set.
        CPHAnalytics.getInstance().post(AnalyticsEvents.appEvent(CPHAnalytics.Subject.CAMPAIGN, CPHAnalytics.Action.CLICK)
                .setPlacement(AnalyticsEvents.placement(CPHAnalytics.PlacementType.HOME, CPHAnalytics.Origin.HOME_CARD, "Join Advantage")));
    }
}
