/*
 * Shows the special warning stored in the local database as an expandable home card. bind colors
 * the card red or yellow from the card's JSON content and reads the warning from the
 * AdditionalInfo row with id 1. It splits the warning message into a title and a body. It then
 * picks what the button does: open a read-more URL, expand inline read-more text, or stay hidden.
 * Button clicks open the URL through the subscription made in onAttachedToWindow.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.ExpandableCardWidget;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.data.Database;
import dk.elvotec.cphairport.data.DatabaseHolder;
import dk.elvotec.cphairport.model.flights.AdditionalInfo;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.model.home.SpecialNoticeCardContent;
import dk.elvotec.cphairport.model.main.SpecialWarning;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import app.idp.UrlActionHandler;

import logging.Logger2;

import io.reactivex.Observable;

import app.translations.Translations;

import com.jakewharton.rxbinding3.view.RxView;

public class SpecialNoticeCard extends ExpandableCardWidget<HomeCard> implements HomeCardView {

    /**
     * Captures the text inside the first <h1>...</h1> as the title and everything after it as the
     * body. DOTALL lets the body span line breaks, and find() ignores any text before the heading.
     */
    private static final Pattern TITLE_PATTERN = Pattern.compile("<h1>(.*?)</h1>(.*)", Pattern.DOTALL);

    @BindView(R.id.special_notice_icon) ImageView mIVIcon;
    @BindView(R.id.special_notice_title) TextView mTVTitle;
    @BindView(R.id.special_notice_text) TextView mTVText;
    @BindView(R.id.special_notice_expand_text) TextView mTVExpandText;
    @BindView(R.id.special_notice_button) Button mBtnShowMore;

    @BindColor(R.color.achtung_rot) int mColorRed;
    @BindColor(R.color.warnung_gelb) int mColorYellow;
    @BindColor(R.color.cph_blue) int mColorCphBlue;

    private String readMoreUrl;

    public SpecialNoticeCard(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.card_special_notice;
    }

    @Override
    public boolean canUpdateWithPayloads(HomeCard card, List<Object> payloads) {
        return HomeCardUtils.canUpdateWithPayloads(this, card, payloads);
    }

    @Override
    public void setHomeListener(HomeFragment.HomeView listener) {
    }

    @Override
    protected View getExpandView() {
        return mTVExpandText;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The card subscribes only if a URL is already set when it is attached to the window. The
        // subscription is held in mDisposables.
        if (!TextUtils.isEmpty(readMoreUrl)) {
            mDisposables.add(readMoreClicks().subscribe(this::openReadMore));
        }
    }

    private void openReadMore(String url) {
        UrlActionHandler.getInstance().openUrl(getContext(), url);
    }

    private boolean hasReadMore(Unit click) {
        return !TextUtils.isEmpty(readMoreUrl);
    }

    private String readMoreUrlOf(Unit click) {
        return readMoreUrl;
    }

    /**
     * Maps button clicks to the current readMoreUrl, read at click time. The filter drops clicks
     * made while no URL is set, so clearing the URL on a later bind disables the link without
     * resubscribing.
     */
    public Observable<String> readMoreClicks() {
        return RxView.clicks(mBtnShowMore)
                .filter(this::hasReadMore)
                .map(this::readMoreUrlOf);
    }

    @Override
    public void bind(HomeCard card) {
        SpecialNoticeCardContent content = card.parseJsonContent(SpecialNoticeCardContent.class);
        // Null content counts as critical, which gives the red styling.
        boolean isCritical = content == null || content.isCritical();

        setTopStripColor(isCritical ? mColorRed : mColorYellow);
        mIVIcon.setBackgroundResource(isCritical ? R.drawable.circle_red : R.drawable.circle_yellow);
        mTVTitle.setTextColor(isCritical ? mColorRed : mColorCphBlue);

        AdditionalInfo info = null;

        // A SQLException or a missing database leaves info null, which takes the logging branch
        // below.
        try {
            Database database = DatabaseHolder.obtainDatabase();
            if (database != null) {
                info = database.getAdditionalInformation().queryForId(1);
            }
        } catch (SQLException e) {
            Logger2.logError(e);
        }

        if (info != null) {
            SpecialWarning warning = info.getSpecialWarning();
            if (warning != null) {
                String message = warning.getMessage();
                String readMoreText = warning.getReadMoreText();
                readMoreUrl = warning.getReadMoreUrl();

                if (!TextUtils.isEmpty(message)) {
                    // For example, "<h1> Delay </h1>Line one<br /><br />Line two" gives the title
                    // "Delay" and the body "Line one\nLine two". A single pass turns three
                    // newlines into two. A message without the heading leaves the previous title
                    // and body in place.
                    Matcher m = TITLE_PATTERN.matcher(message);

                    if (m.find()) {
                        String title = m.group(1);
                        String text = m.group(2);

                        if (title != null) {
                            mTVTitle.setText(title.trim());
                        }
                        if (text != null) {
                            mTVText.setText(text.trim()
                                    .replaceAll("<br />", "\n")
                                    .replaceAll("\n\n", "\n"));
                        }
                    }
                }

                mBtnShowMore.setVisibility(VISIBLE);
                mTVExpandText.setVisibility(GONE);

                if (!(TextUtils.isEmpty(readMoreUrl))) {
                    // In the URL case, null is passed so the base gets no show-more button, and
                    // the button shows the translated read-more label.
                    setShowMoreButton(null);

                    mBtnShowMore.setText(Translations.getInstance()
                            .translateResource(R.string.special_notice_card_read_more_key, R.string.special_notice_card_read_more));
                } else if (!TextUtils.isEmpty(readMoreText)) {
                    // With text but no URL, the button becomes the base's show-more control and
                    // the expand text holds the read-more text.
                    setShowMoreButton(mBtnShowMore);

                    mTVExpandText.setVisibility(VISIBLE);
                    mTVExpandText.setText(readMoreText);
                } else {
                    setShowMoreButton(null);

                    mBtnShowMore.setVisibility(GONE);
                }
            } else {
                // Clearing the URL makes the click filter drop further clicks. The title, body and
                // button keep their previous state.
                readMoreUrl = null;
                Logger2.logWarning("Could not find warning for Special notice card");
            }
        } else {
            readMoreUrl = null;
            Logger2.logWarning("Could not find info for Special notice card");
        }
    }
}
