/*
 * Home card that announces an app update: bind fills the title, body and button text from the
 * card's JSON content, and the button or a press on the card opens that content's URL. While the
 * card is attached to a window the icon rotates in a loop: restartAnimation clears the handler and
 * posts animateIcon after 5 s, and each rotation's end action calls restartAnimation again.
 * Detaching removes the pending post.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import ui.gesture.DebouncedClickListener;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.home.AppUpdateCardContent;
import dk.elvotec.cphairport.model.home.HomeCard;
import app.idp.UrlActionHandler;

public class AppUpdateCard extends BaseHomeCard {

    @BindView(R.id.imageview_icon)
    ImageView mIVIcon;

    @BindView(R.id.textView_title)
    TextView mTitle;

    @BindView(R.id.textView_body)
    TextView mText;

    @BindView(R.id.textView_goto_play_store_button)
    Button mPlayStoreButton;

    /**
     * Null until bind parses content, and stays null if parsing returns null, in which case clicks
     * open nothing.
     */
    private AppUpdateCardContent content;

    private final Handler handler = new Handler();
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public AppUpdateCard(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.card_app_update;
    }

    @Override
    protected void onInit(Context context) {
        mPlayStoreButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openPlayStore();
            }
        });
    }

    // Rotates the icon once; when done, the next rotation is scheduled
    private void animateIcon() {
        // Skips the rotation when the icon field has been cleared by unbind.
        if (mIVIcon != null) {
            // Each cycle turns the icon 180°, so it is back at its start orientation every second
            // cycle: 0° to 180°, then 180° to 360°.
            mIVIcon.animate()
                    .rotationBy(180f)
                    .setInterpolator(interpolator)
                    .withEndAction(this::restartAnimation);
        }
    }

    private void restartAnimation() {
        stopAnimation();
        // Clearing first keeps at most one pending animateIcon; the delay is 5 × 1000 = 5000 ms.
        handler.postDelayed(this::animateIcon, 5 * 1000);
    }

    private void stopAnimation() {
        // A null token removes every callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    private void openPlayStore() {
        if (content != null) {
            UrlActionHandler.getInstance().openUrl(getContext(), content.getUrl());
        }
    }

    @Override
    public void bind(HomeCard data) {
        content = data.parseJsonContent(AppUpdateCardContent.class);
        // When parsing yields null, the views keep whatever text they had.
        if (content != null) {
            mTitle.setText(content.getTitle());
            mText.setText(content.getText());
            mPlayStoreButton.setText(content.getActionButtonTitle());
        }
    }

    @Override
    protected void onDepressClick() {
        openPlayStore();
    }
}
