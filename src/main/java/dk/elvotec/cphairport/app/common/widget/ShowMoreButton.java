/*
 * A horizontal row holding a translated label and a chevron. It toggles between a show-more and a
 * show-less state; each state sets the label text and animates the chevron to 0 or -180 degrees.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;

import app.translations.Translations;

public class ShowMoreButton extends LinearLayout {

    /**
     * One interpolator instance is shared by the chevron animations of every button.
     */
    private static final TimeInterpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    @BindView(R.id.show_more_button)
    TextView mButton;
    @BindView(R.id.show_more_chevron)
    ImageView mChevron;

    public ShowMoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);

        setGravity(Gravity.CENTER_VERTICAL);
        // The layout is inflated into this view before binding, so the bound fields exist once the
        // constructor returns.
        inflate(context, R.layout.button_show_more, this);
        ButterKnife.bind(this, this);
    }

    public void showLess() {
        mButton.setText(Translations.getInstance().translateResource(R.string.home_card_show_less_key, R.string.home_card_show_less));
        // Cancelling first stops a rotation still running from an earlier toggle, so the new one
        // starts from the chevron's current angle.
        mChevron.animate().cancel();
        mChevron.animate()
                .rotation(-180f)
                .setInterpolator(INTERPOLATOR);
    }

    public void showMore() {
        mButton.setText(Translations.getInstance().translateResource(R.string.home_card_show_more_key, R.string.home_card_show_more));
        mChevron.animate().cancel();
        mChevron.animate()
                .rotation(0f)
                .setInterpolator(INTERPOLATOR);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mButton.setOnClickListener(l);
    }
}
