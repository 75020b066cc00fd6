package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import dk.elvotec.cphairport.R;

/**
 * Selection that does not pick a value itself: a tap on the row or on its button is handed to a
 * delegate (for example to open a picker), and the delegate shows the outcome with updateState.
 * The title comes from {@code android:text}, the text shown while nothing is chosen from
 * {@code android:hint}.
 */
public class ShopSelectionViewDelegating extends SelectableLayout<String> {

    /**
     * Receives the taps on the row and on its button.
     */
    public interface SelectionDelegate {
        void onSelectionClicked(ShopSelectionViewDelegating view);
        void onButtonClicked(ShopSelectionViewDelegating view);
    }

    // Set in onInflated, which runs inside the superclass constructor, so these have no
    // initializers.
    private TextView mTVTitle;
    private TextView mTVValue;
    private ImageButton mBtnAction;
    private CharSequence placeholder;
    private SelectionDelegate delegate;

    public ShopSelectionViewDelegating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_shop_selection_delegating;
    }

    @Override
    protected void onInflated(Context context, AttributeSet attrs) {
        mTVTitle = findViewById(R.id.shop_selection_title);
        mTVValue = findViewById(R.id.shop_selection_value);
        mBtnAction = findViewById(R.id.shop_selection_button);

        // Ascending attribute ids: text (0x0101014f) before hint (0x01010150).
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        mTVTitle.setText(a.getText(0));
        placeholder = a.getText(1);
        a.recycle();

        setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onSelectionClicked(this);
            }
        });
        mBtnAction.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onButtonClicked(this);
            }
        });
    }

    public void setDelegate(SelectionDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows the chosen value, or the placeholder for null. The selection listener is not told: the
     * caller made the change and updates the rest of the screen itself.
     */
    public void updateState(String value, boolean animated) {
        setSelection(value, animated);
    }

    @Override
    public void setSelection(String selection, boolean animated) {
        super.setSelection(selection, animated);
        if (mTVValue == null) {
            return;
        }
        final boolean empty = TextUtils.isEmpty(selection);
        mTVValue.setText(empty ? placeholder : selection);
        mTVValue.setSelected(!empty);
        mBtnAction.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
