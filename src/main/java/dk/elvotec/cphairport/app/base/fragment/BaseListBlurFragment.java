/*
 * Base for blurred overlay screens that show a titled list: initView fills the toolbar title from
 * the arguments, lets the subclass configure the RecyclerView, links the toolbar background to it
 * and hides the list. The list then follows the loading state, scaling its item groups out while
 * loading is shown and back in when loading is hidden, so rows appear only after loading ends.
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;

import melderel.Melderel;

public abstract class BaseListBlurFragment<TListener extends BaseBlurFragment.BlurSource> extends BaseBlurFragment<TListener> {
    @BindView(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @BindView(R.id.toolbar_background)
    View mToolbarBackground;
    @BindView(R.id.toolbar_title)
    TextView mTVToolbarTitle;

    @BindDimen(R.dimen.card_list_padding)
    int mDefaultPadding;

    @Override
    protected void onLoadingShown(boolean isActionRunning) {
        super.onLoadingShown(isActionRunning);
        // While loading is shown, the list scales out in reverse order and ends INVISIBLE.
        completeExitAnimation();
    }

    @Override
    protected void onLoadingHidden(boolean isActionRunning) {
        super.onLoadingHidden(isActionRunning);
        startExitAnimation();
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.fragment_list_blur;
    }

    @Override
    protected void initView(View view, Context context, Bundle args, Bundle savedInstanceState) {
        // args must not be null here.
        mTVToolbarTitle.setText(args.getString("arg_title"));

        setupRecyclerView(context, mRecyclerView);
        bindOverlayToRecycler(mToolbarBackground, mRecyclerView);

        // The list starts invisible, and startExitAnimation makes it VISIBLE again when loading is
        // hidden.
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    protected abstract void setupRecyclerView(Context context, RecyclerView mRecyclerView);

    @Override
    protected void startExitAnimation() {
        // Visibility has to be restored before the scale-in, because completeExitAnimation leaves
        // the list INVISIBLE.
        mRecyclerView.setVisibility(View.VISIBLE);
        Melderel
                .scaleIn()
                .setStepDelay(50)
                .startWithGroups(mRecyclerView);
    }

    @Override
    protected void completeExitAnimation() {
        Melderel
                .scaleOut()
                .setStepDelay(50)
                .setEndVisibility(View.INVISIBLE)
                .reverse()
                .startWithGroups(mRecyclerView);
    }

    /**
     * The default padding is added to the current top padding, so each call grows it again: with
     * 16 px padding and a 56 px top, the top becomes 72 px, then 88 px on a second call. The null
     * check lets this run before binding or after unbind without failing.
     */
    protected void applyListPadding() {
        if (mRecyclerView != null) {
            mRecyclerView.setPadding(
                    mDefaultPadding,
                    mRecyclerView.getPaddingTop() + mDefaultPadding,
                    mDefaultPadding,
                    mDefaultPadding);
        }
    }
}
