package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.elvotec.cphairport.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection between a few fixed options, one row each. The selection is the index of the chosen
 * option. While nothing is chosen every row is shown; once one is chosen only that row stays, and
 * tapping it again clears the choice. Taps are reported to the selection listener, values set
 * with updateState are not. The title comes from {@code android:text}, the option titles from the
 * string array in {@code android:entries}.
 */
public class ShopSelectionViewOptions extends SelectableLayout<Integer> {

    // Set in onInflated, which runs inside the superclass constructor, so these have no
    // initializers.
    private TextView mTVTitle;
    private ViewGroup mOptionsContainer;
    private List<View> optionViews;
    private boolean[] optionEnabled;

    public ShopSelectionViewOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_shop_selection_options;
    }

    @Override
    protected void onInflated(Context context, AttributeSet attrs) {
        mTVTitle = findViewById(R.id.shop_selection_title);
        mOptionsContainer = findViewById(R.id.shop_selection_options_container);

        // Ascending attribute ids: entries (0x010100b2) before text (0x0101014f).
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries, android.R.attr.text});
        final CharSequence[] titles = a.getTextArray(0);
        mTVTitle.setText(a.getText(1));
        a.recycle();

        optionViews = new ArrayList<>();
        final int count = titles != null ? titles.length : 0;
        optionEnabled = new boolean[count];
        final LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < count; i++) {
            final int index = i;
            final View row = inflater.inflate(R.layout.cell_shop_selection_option, mOptionsContainer, false);
            ((TextView) row.findViewById(R.id.shop_selection_option_title)).setText(titles[i]);
            row.findViewById(R.id.shop_selection_option_subtitle).setVisibility(View.GONE);
            row.setOnClickListener(v -> onOptionClicked(index));
            mOptionsContainer.addView(row);
            optionViews.add(row);
            optionEnabled[i] = true;
        }
    }

    private void onOptionClicked(int index) {
        final boolean chosen = selection != null && selection == index;
        if (!optionEnabled[index] && !chosen) {
            return;
        }
        // A tap on the chosen option, disabled or not, clears the choice, so the other options
        // come back.
        final Integer newSelection = chosen ? null : index;
        setSelection(newSelection, true);
        notifySelected(newSelection);
    }

    /**
     * Shows the option with this index as chosen, or every option for null, without telling the
     * selection listener.
     */
    public void updateState(Integer index, boolean animated) {
        setSelection(index, animated);
    }

    /**
     * A disabled option is dimmed and ignores taps, unless it is the chosen one: a tap then clears
     * it.
     */
    public void setOptionEnabled(int index, boolean enabled) {
        if (index < 0 || index >= optionViews.size()) {
            return;
        }
        optionEnabled[index] = enabled;
        final View row = optionViews.get(index);
        row.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * Second line of an option, for example its price; null hides it.
     */
    public void setOptionSubtitle(int index, String subtitle) {
        if (index < 0 || index >= optionViews.size()) {
            return;
        }
        final TextView tvSubtitle = optionViews.get(index).findViewById(R.id.shop_selection_option_subtitle);
        tvSubtitle.setText(subtitle);
        tvSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setSelection(Integer selection, boolean animated) {
        super.setSelection(selection, animated);
        if (optionViews == null) {
            return;
        }
        for (int i = 0; i < optionViews.size(); i++) {
            final View row = optionViews.get(i);
            final boolean chosen = selection != null && selection == i;
            row.setSelected(chosen);
            row.findViewById(R.id.shop_selection_option_check).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
            row.setVisibility(selection == null || chosen ? View.VISIBLE : View.GONE);
        }
    }
}
