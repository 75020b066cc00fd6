/*
 * Base for list screens under a large header image that collapses into the toolbar as the list
 * scrolls. initView styles the back button and the side padding. Through ViewUtils.runOnLayout, it
 * then sets up a HeaderAnimator on the RecyclerView that moves and fades the list background, the
 * separator, the toolbar background and the header image. Subclasses supply the back icon, set the
 * title, add toolbar buttons, and swap the header image with a zoom-out. Both the header animation
 * and image changes return early once the view is no longer created.
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.CPHToolbarImageButton;
import dk.elvotec.cphairport.util.Refreshable;

import java.util.ArrayList;
import java.util.List;

import animation.HeaderAnimator;

import melderel.ViewUtils;

public abstract class BaseListWithHeaderImageFragment<TListener extends BaseFragment.FragmentListener> extends BaseFragment<TListener> {

    @BindView(R.id.list_recycler_view)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.list_header_view_image)
    protected ImageView mIVHeaderImage;

    @BindView(R.id.toolbar_background)
    protected View mToolbarBackground;
    @BindView(R.id.list_header_separator)
    protected View mHeaderSeparator;
    @BindView(R.id.toolbar_title)
    protected TextView mTVTitle;
    @BindView(R.id.list_recycler_view_background)
    protected View mRecyclerViewBackground;

    @BindDimen(R.dimen.default_toolbar_height)
    int mDefaultToolbarHeight;
    @BindDimen(R.dimen.card_list_padding)
    int mDefaultListPadding;
    @BindDimen(R.dimen.image_header_height_default)
    int mDefaultImageHeaderHeight;

    @Override
    protected void initView(View view, Context context, Bundle args, Bundle savedInstanceState) {
        // mBtnBack is optional in the base binding, and a back icon id of 0 hides the button
        // instead of setting an image.
        if (mBtnBack != null) {
            int backIconResId = getBackIconResId();
            if (backIconResId != 0) {
                mBtnBack.setImageResource(backIconResId);
            } else {
                mBtnBack.setVisibility(View.GONE);
            }
        }
        int listPadding = getListPadding();
        // Only the left and right padding are replaced; the top and bottom keep the values from
        // the layout.
        mRecyclerView.setPadding(listPadding, mRecyclerView.getPaddingTop(), listPadding, mRecyclerView.getPaddingBottom());
        ViewUtils.runOnLayout(view, new Refreshable() {
            @Override
            public void refresh() {
                animateHeaderOnScroll();
            }
        });
    }

    protected int getListPadding() {
        return mDefaultListPadding;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_list_with_header_image;
    }

    /**
     * Null until the first button is added. A null list, or one left from an earlier view, means
     * the next button anchors to the parent's right edge.
     */
    private List<CPHToolbarImageButton> toolbarButtons;

    /**
     * Returning 0 hides the back button in initView.
     */
    protected abstract int getBackIconResId();

    protected void addToolbarButton(int drawableId, View.OnClickListener onClickListener) {
        CPHToolbarImageButton button = new CPHToolbarImageButton(getContext());

        button.setId(ViewCompat.generateViewId());
        button.setImageResource(drawableId);

        button.setOnClickListener(onClickListener);
        // The fragment's root view must be a ConstraintLayout, or this cast throws.
        ConstraintLayout mRoot = (ConstraintLayout) view;
        // Each button is a square whose sides equal the default toolbar height.
        mRoot.addView(button, new ConstraintLayout.LayoutParams(mDefaultToolbarHeight, mDefaultToolbarHeight));

        ConstraintSet set = new ConstraintSet();
        // The set is cloned after addView so that it already contains the new button, and applyTo
        // at the end commits all constraints at once.
        set.clone(mRoot);
        set.connect(button.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        // Buttons are laid out right to left, each one left of the previously added
        if (toolbarButtons == null || toolbarButtons.get(toolbarButtons.size() - 1).getParent() != mRoot) {
            toolbarButtons = new ArrayList<>();
            set.connect(button.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        } else {
            // If buttons A and then B are added to the same root, B's right edge is tied to A's
            // left edge, so B sits directly to the left of A.
            set.connect(button.getId(), ConstraintSet.RIGHT, toolbarButtons.get(toolbarButtons.size() - 1).getId(), ConstraintSet.LEFT);
        }

        toolbarButtons.add(button);
        set.applyTo(mRoot);
    }

    protected void zoomHeaderImage() {
        // The image starts at 1.5x and animates back to 1.0x over 1000 ms. The
        // ViewPropertyAnimator starts by itself, without a start() call.
        mIVHeaderImage.setScaleX(1.5f);
        mIVHeaderImage.setScaleY(1.5f);

        mIVHeaderImage.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(1000)
                .setInterpolator(new DecelerateInterpolator(1.5f));
    }

    protected void setHeaderImage(int drawable) {
        // Returns early once the view is gone, because unbind nulls mIVHeaderImage.
        if (!isViewCreated()) {
            return;
        }
        mIVHeaderImage.setImageResource(drawable);
        zoomHeaderImage();
    }

    protected void setTitle(CharSequence title) {
        mTVTitle.setText(title);
    }

    private void animateHeaderOnScroll() {
        // This can be reached through runOnLayout after the view is gone, and the check keeps it
        // from touching fields that unbind has nulled.
        if (!isViewCreated()) return;
        HeaderAnimator animator = new HeaderAnimator(mRecyclerView);
        int defaultHeaderHeight = mDefaultImageHeaderHeight;
        int defaultToolbarHeight = mDefaultToolbarHeight;

        // With a 200 px header and a 56 px toolbar, collapsedHeight is 144 px.
        int collapsedHeight = defaultHeaderHeight - defaultToolbarHeight;

        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        animator.forView(mRecyclerViewBackground)
                .endAt(defaultHeaderHeight).translate();
        animator.forView(mHeaderSeparator)
                .endAt(defaultHeaderHeight).translate();

        animator.forView(mToolbarBackground)
                .endAt(collapsedHeight).translate();
        // This is a second entry for the same view: its alpha rises to 1 between half the header
        // height and collapsedHeight, which is 100 to 144 px with the example values, eased by the
        // shared interpolator.
        animator.forView(mToolbarBackground)
                .startAt(defaultHeaderHeight * 0.5f)
                .endAt(collapsedHeight)
                .alphaTo(1f)
                .withInterpolator(interpolator);

        // The image translates up to collapsedHeight with a parallax factor of 0.5. Its second
        // entry fades it from full alpha between half the header height and the full header
        // height, which is 100 to 200 px in the example.
        animator.forView(mIVHeaderImage)
                .endAt(collapsedHeight).translate().parallax(.5f);
        animator.forView(mIVHeaderImage)
                .startAt(defaultHeaderHeight * 0.5f)
                .endAt(defaultHeaderHeight)
                .alphaFrom(1f)
                .withInterpolator(interpolator);
        // The threshold is half of collapsedHeight, which is 72 px for the example values.
        animator.setSnapThreshold(collapsedHeight / 2f);
    }
}
