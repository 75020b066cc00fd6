/*
 * Renders security waiting times for terminals 2 and 3 on a home card. bind ignores the HomeCard
 * it is given and loads a SecurityTime instead, which onBindData turns into two waiting-time
 * lines, red highlights for high or critical values, and an optional message. The waiting-time
 * template is read once in onInit and reused on every bind.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.model.main.SecurityTime;

import java.util.List;

import app.translations.Translations;

public class SecurityCard extends BaseCardWidget<SecurityTime> implements HomeCardView {

    @BindView(R.id.imageview_icon) ImageView mIVIcon;
    @BindView(R.id.textView_title) TextView mTVTitle;
    @BindView(R.id.row_text1) TextView mTVTerminal2;
    @BindView(R.id.row_text2) TextView mTVTerminal3;
    @BindView(R.id.security_message) TextView mTVTextBody;

    @BindColor(R.color.achtung_rot) int mColorRed;
    @BindColor(R.color.cph_blue) int mColorRegular;

    @BindDrawable(R.drawable.oval_red) Drawable mOvalRed;
    @BindDrawable(R.drawable.oval_cph_blue) Drawable mOvalBlue;

    private String waitingTimeTemplate;

    public SecurityCard(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.card_security;
    }

    @Override
    protected void onInit(Context context) {
        waitingTimeTemplate = Translations.getInstance()
                .translateResource(R.string.homeSecurityWaitingTimeValue_key, R.string.homeSecurityWaitingTimeValue);
    }

    @Override
    public boolean canUpdateWithPayloads(HomeCard card, List<Object> payloads) {
        return HomeCardUtils.canUpdateWithPayloads(this, card, payloads);
    }

    @Override
    protected void onBindData(SecurityTime data) {
        // Each line is the translated template with its "[interval]" placeholder replaced by the
        // terminal's value. For example, a template "[interval] min" with a T2 value of "10" gives
        // "10 min". getT2 and getT3 must not be null, because String.replace rejects a null
        // replacement.
        mTVTerminal2.setText(waitingTimeTemplate.replace("[interval]", data.getT2()));
        mTVTerminal2.setTextColor(data.isT2High() ? mColorRed : mColorRegular);
        mTVTerminal3.setText(waitingTimeTemplate.replace("[interval]", data.getT3()));
        mTVTerminal3.setTextColor(data.isT3High() ? mColorRed : mColorRegular);

        boolean critical = data.isCritical();
        mIVIcon.setBackground(critical ? mOvalRed : mOvalBlue);

        mTVTitle.setTextColor(critical ? mColorRed : mColorRegular);

        // Non-critical times pass 0 as the strip color rather than the regular blue.
        setTopStripColor(critical ? mColorRed : 0);

        // Only a null message hides the body; an empty string leaves it visible with no text.
        String message = data.getMessage();
        if (message != null) {
            mTVTextBody.setText(message);
            mTVTextBody.setVisibility(VISIBLE);
        } else {
            mTVTextBody.setText(null);
            mTVTextBody.setVisibility(GONE);
        }
    }

    /**
     * The card has no actions, so the home listener is not kept.
     */
    @Override
    public void setHomeListener(HomeFragment.HomeView listener) {
    }

    @Override
    public void bind(HomeCard card) {
        onBindData(SecurityTime.load());
    }
}
