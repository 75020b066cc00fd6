/*
 * Provides a quantity stepper for a shop item: an inflated layout with an add button and an add
 * label, a remove button, a quantity label and an unavailable label, whose clicks go to one
 * Listener. updateQuantity is the central switch between the "add" state at quantity 0 and the
 * counter state above 0, either animated or snapped to the end state, and it stores mQuantity for
 * the next comparison. setShowMore sends add clicks to onShowMoreClicked and swaps the add icon
 * and text. setUnavailable hides the controls and, when cleared, rebuilds them from the stored
 * quantity.
 */
package dk.elvotec.cphairport.app.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import melderel.Melderel;

import app.translations.Translations;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;

public class CartControlView extends ConstraintLayout implements View.OnClickListener {

    public interface Listener {

        void onAddClicked(CartControlView view);

        void onRemoveClicked(CartControlView view);

        void onShowMoreClicked(CartControlView view);
    }

    @BindView(R.id.cart_control_button_add)
    ImageButton mBtnAdd;

    @BindView(R.id.cart_control_button_remove)
    ImageButton mBtnRemove;

    @BindView(R.id.cart_control_add)
    TextView mTVAdd;

    @BindView(R.id.cart_control_quantity)
    TextView mTVQuantity;

    @BindView(R.id.cart_control_unavailable)
    TextView mTVUnavailable;

    private Listener mListener;
    private boolean mShowingMore = false;
    /**
     * Last quantity applied by updateQuantity, always 0 or more; it decides which transition the
     * next update animates.
     */
    private int mQuantity = 0;

    public CartControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_cart_control, this, true);
        // Binds the @BindView fields to the just-inflated children, so they are non-null from here
        // on.
        ButterKnife.bind(this, this);

        setClipChildren(false);

        mBtnAdd.setOnClickListener(this);
        mTVAdd.setOnClickListener(this);
        mBtnRemove.setOnClickListener(this);

        // Starts in the "add" state with no animation.
        updateQuantity(0, false);
    }

    @SuppressLint("DefaultLocale")
    private void setQuantityText(int quantity) {
        // For example, 3 shows "x3".
        mTVQuantity.setText(String.format("x%d", quantity));
    }

    private void notifyAddClicked() {
        if (mListener != null) {
            mListener.onAddClicked(this);
        }
    }

    private void notifyRemoveClicked() {
        if (mListener != null) {
            mListener.onRemoveClicked(this);
        }
    }

    private void notifyShowMoreClicked() {
        if (mListener != null) {
            mListener.onShowMoreClicked(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tapped control gets the squeeze animation before the click is dispatched.
        Melderel.squeeze().startWithViews(v);
        // The add button and the add label share one action, which becomes show more while
        // mShowingMore is set.
        if (v == mBtnAdd || v == mTVAdd) {
            if (mShowingMore) {
                notifyShowMoreClicked();
            } else {
                notifyAddClicked();
            }
        } else if (v == mBtnRemove) {
            notifyRemoveClicked();
        }
    }

    public void setAddText(CharSequence text) {
        if (mTVAdd != null) {
            mTVAdd.setText(text);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Translated labels looked up once per process and shared by all instances.
     */
    private static String sShowMoreText;
    private static String sAddToCartText;

    public void setShowMore(boolean showMore) {
        // Repeated calls with the current state change nothing.
        if (showMore != mShowingMore) {
            String addText;
            int res;
            if (showMore) {
                if (sShowMoreText == null) {
                    Translations translations = Translations.getInstance();
                    sShowMoreText = translations.translateResource(R.string.shop_product_show_more_key, R.string.shop_product_show_more);
                }
                addText = sShowMoreText;
                // The unavailable label is hidden when switching to show more, but not shown again
                // when switching back.
                if (mTVUnavailable != null) {
                    mTVUnavailable.setVisibility(View.GONE);
                }
                res = R.drawable.selector_button_more;
            } else {
                if (sAddToCartText == null) {
                    Translations translations = Translations.getInstance();
                    sAddToCartText = translations.translateResource(R.string.shop_product_add_to_cart_key, R.string.shop_product_add_to_cart);
                }
                addText = sAddToCartText;
                res = R.drawable.selector_button_add;
            }

            mBtnAdd.setImageResource(res);
            mTVAdd.setText(addText);

            mShowingMore = showMore;
        }
    }

    public void setUnavailable(boolean unavailable) {
        // The add button goes INVISIBLE, keeping its layout space, while the other controls go
        // GONE.
        mTVUnavailable.setVisibility(unavailable ? View.VISIBLE : View.GONE);
        if (unavailable) {
            mBtnAdd.setVisibility(View.INVISIBLE);
            mBtnRemove.setVisibility(View.GONE);
            mTVAdd.setVisibility(View.GONE);
            mTVQuantity.setVisibility(View.GONE);
        } else {
            mBtnAdd.setVisibility(View.VISIBLE);
            // Restores the quantity label, remove button and add label from the stored quantity
            // without animating.
            updateQuantity(mQuantity, false);
        }
    }

    public void setUnavailableText(CharSequence text) {
        if (mTVUnavailable != null) {
            mTVUnavailable.setText(text);
        }
    }

    public void updateQuantity(int quantity, boolean animate) {
        // Negative input is clamped, so -2 behaves like 0.
        if (quantity < 0) {
            quantity = 0;
        }

        setQuantityText(quantity);

        int oldQuantity = mQuantity;
        if (animate) {
            // Going from 0 to more, the counter pops in and the add label pops out; the reverse
            // runs from more down to 0.
            if (oldQuantity == 0 && quantity > 0) {
                Melderel.popIn().startWithViews(mTVQuantity, mBtnRemove);
                Melderel.popOut().setEndVisibility(INVISIBLE).startWithViews(mTVAdd);
            } else if (oldQuantity > 0 && quantity == 0) {
                Melderel.popOut().setEndVisibility(INVISIBLE).startWithViews(mTVQuantity, mBtnRemove);
                Melderel.popIn().startWithViews(mTVAdd);
            } else {
                // Between two positive values a rise pulses the counter and a drop squeezes it; an
                // equal value animates nothing.
                if (quantity > oldQuantity) {
                    Melderel.pulse().startWithViews(mTVQuantity);
                } else if (quantity < oldQuantity) {
                    Melderel.squeeze().startWithViews(mTVQuantity);
                }
            }
        } else {
            // Cancels running animations so they can't overwrite the end state set below.
            mTVQuantity.animate().cancel();
            mBtnRemove.animate().cancel();
            mTVAdd.animate().cancel();

            boolean showActivity = quantity > 0;
            mTVQuantity.setVisibility(showActivity ? VISIBLE : INVISIBLE);
            mBtnRemove.setVisibility(showActivity ? VISIBLE : INVISIBLE);
            mTVAdd.setVisibility(showActivity ? INVISIBLE : VISIBLE);

            // The same value sets alpha and scale: quantity 3 gives 1 for the counter and remove
            // button and 0 for the add label, and quantity 0 gives the reverse.
            float alpha = (float) (showActivity ? 1.0f : 0.0f);

            mTVQuantity.setAlpha(alpha);
            mTVQuantity.setScaleX(alpha);
            mTVQuantity.setScaleY(alpha);

            mBtnRemove.setAlpha(alpha);
            mBtnRemove.setScaleX(alpha);
            mBtnRemove.setScaleY(alpha);

            alpha = 1.0f - alpha;

            mTVAdd.setAlpha(alpha);
            mTVAdd.setScaleX(alpha);
            mTVAdd.setScaleY(alpha);
        }
        // Only remove and the add label change enabled state; the add button stays enabled in both
        // states.
        mBtnRemove.setEnabled(quantity > 0);
        mTVAdd.setEnabled(quantity == 0);

        // Stored last, because the branches above compare against the old value.
        mQuantity = quantity;
    }
}
