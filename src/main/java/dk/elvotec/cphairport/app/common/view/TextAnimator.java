/*
 * Frame that cross-fades between two stacked text views whenever its text changes. Both
 * CustomFontTextView instances are built from the frame's own attributes. Each change swaps their
 * roles and fades the new text in from transparent, while the old text fades out and is then made
 * invisible. The first setText shows its text at once, with no animation.
 */
package dk.elvotec.cphairport.app.common.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontTextView;

public class TextAnimator extends FrameLayout {

    /**
     * Roles swap on every animated change: visibleText always holds the latest text, and
     * hiddenText holds the one fading out or already hidden.
     */
    private CustomFontTextView visibleText, hiddenText;
    private boolean firstText = true;
    /**
     * Fade length in milliseconds, applied to both fades.
     */
    private int duration = 300;

    public TextAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Creates the two stacked text views that are cross-faded on text changes.
     *
     * @param context The view context
     */
    public void init(Context context, AttributeSet attrs) {
        // The child views exist only when attributes are given, and setText relies on them, so the
        // view is meant to be built from XML.
        if(attrs != null) {
            visibleText = new CustomFontTextView(context, attrs);
            hiddenText = new CustomFontTextView(context, attrs);
            addView(visibleText);
            addView(hiddenText);
            // Both start invisible, so nothing shows until the first setText.
            visibleText.setVisibility(View.INVISIBLE);
            hiddenText.setVisibility(View.INVISIBLE);
        }
        if(isInEditMode()) {
            // Gives the layout editor preview some text.
            setText(context.getString(R.string.lorem_lolsum_short));
        }
    }

    /**
     * Only fades started by later setText calls use the new value.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setText(CharSequence text) {
        if(firstText) {
            firstText = false;
            visibleText.setText(text);
            visibleText.setVisibility(View.VISIBLE);
        } else {

            // Stops a cross-fade still running from a previous call, so rapid changes restart from
            // the alphas set below.
            visibleText.animate().cancel();
            hiddenText.animate().cancel();

            final CustomFontTextView outText = this.visibleText;
            final CustomFontTextView inText = this.hiddenText;

            // Example: after "A" shows in view X, setText("B") makes Y the visibleText and X the
            // hiddenText; a further setText swaps them back.
            this.visibleText = inText;
            this.hiddenText = outText;

            inText.setAlpha(0f);
            inText.setText(text);
            inText.setVisibility(View.VISIBLE);
            inText.animate().alpha(1f)
                    .setDuration(duration)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    });
            outText.setAlpha(1f);
            outText.animate().alpha(0f)
                    .setDuration(duration)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator arg0) {
                            // Keeps the outgoing view visible for the whole fade.
                            outText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            // Leaves the outgoing view invisible at alpha 0, ready to be reused as
                            // the incoming one.
                            outText.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    });
        }
    }
}
