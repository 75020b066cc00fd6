/*
 * Puts a blurred copy of something the host supplies behind the fragment's content, with a dimming
 * overlay on top of it. The blur runs in when the view is created and runs out once the enter
 * transition is ready. The host gives either a view or a bitmap. onCreateView stacks the blur
 * image and the overlay under the inflated layout and starts a BlurManager builder. The builder's
 * listener moves a local state from NONE through the BLUR_IN states to the BLUR_OUT states, and
 * each change goes through setState into onStateChanged. Progress is reported to BaseFragment
 * through onShowStarted, onHideFinished, onExitStarted and onExitFinished.
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import melderel.Melderel;
import melderel.BlurManager;
import melderel.ViewUtils;

import com.jakewharton.rxbinding3.view.RxView;

import butterknife.BindColor;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;

import kotlin.Unit;

import app.picker.Checkable;

import animation.HeaderAnimator;

public abstract class BaseBlurFragment<TListener extends BaseBlurFragment.BlurSource> extends BaseFragment<TListener> implements Checkable
{
	/**
	 * The host supplies either a view to blur or a ready bitmap. onCreateView asks for both, and
	 * when both are null no blur or overlay is set up.
	 */
	public interface BlurSource extends BaseFragment.FragmentListener
	{
		View getBlurView(BaseBlurFragment<?> fragment);
		android.graphics.Bitmap getBlurBitmap(BaseBlurFragment<?> fragment);
	}

	/**
	 * The values follow the order of progress, and maybeStartExit relies on STATE_NONE being the
	 * lowest when it tests state > STATE_NONE.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_BLUR_IN_STARTED = 1;
	private static final int STATE_BLUR_IN_FINISHED = 2;
	private static final int STATE_BLUR_OUT_REQUESTED = 3;
	private static final int STATE_BLUR_OUT_STARTED = 4;
	private static final int STATE_BLUR_OUT_FINISHED = 5;

	protected int state = STATE_NONE;

	/**
	 * exitRequested is set only by requestExit. exitStarted latches, so startExitAnimation runs at
	 * most once per instance.
	 */
	private boolean exitRequested = false;
	private boolean exitStarted = false;

	/**
	 * Runs from requestExit and when blur-in starts. For example, with shouldDeferExit true,
	 * reaching state 1 does nothing until requestExit, which then starts the exit at once because
	 * state is already above 0. If the view is not created, the latch is still set, so the exit
	 * animation is skipped rather than postponed.
	 */
	private void maybeStartExit()
	{
		if (exitStarted) return;
		if (shouldDeferExit() && !exitRequested) return;

		if (state > STATE_NONE)
		{
			exitStarted = true;
			if (isViewCreated()) startExitAnimation();
		}
	}

	@BindColor(R.color.black_opacity_70)
	int mColorOverlay;

	@BindView(R.id.toolbar)
	protected View mToolbar;

	@BindView(R.id.scroll_view)
	protected ListeningScrollView mScrollView;

	protected ImageView blurView;

	protected View overlayView;

	/**
	 * Non-null from onCreateView until blur-out finishes or the view is destroyed. onEnterReady
	 * needs it to reverse the blur.
	 */
	private BlurManager.BlurBuilder blurAnimation;

	protected boolean shouldDeferExit() { return false; }
	protected boolean isOverlayTappable() { return false; }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		final Context context = getContext();

		// Without a context, a host or an inflated view nothing can be attached, so the plain
		// content is returned.
		if (context == null || listener == null || view == null) return view;

		final View blurTarget = listener.getBlurView(this);
		final Bitmap blurImage = listener.getBlurBitmap(this);

		if (blurTarget == null && blurImage == null) return view;

		final View parent;
		// These roots accept extra children at index 0 that draw behind the content. Any other
		// root is wrapped in a full-size FrameLayout, and the wrapper is returned instead of the
		// inflated view.
		if (view instanceof FrameLayout || view instanceof RelativeLayout || view instanceof ConstraintLayout)
		{
			parent = view;
		}
		else
		{
			final FrameLayout frame = new FrameLayout(context);
			frame.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(view);

			parent = frame;
		}

		if (mScrollView != null && mToolbar != null)
		{
			bindOverlayToScrollView(mToolbar, mScrollView);
		}

		// The toolbar starts hidden and is driven by the scroll-bound header animation.
		if (mToolbar != null) mToolbar.setVisibility(View.INVISIBLE);

		if (mScrollView != null)
		{
			mScrollView.setVerticalScrollBarEnabled(false);
			mScrollView.setHorizontalScrollBarEnabled(false);
		}

		// setup blur view
		blurView = new ImageView(context);
		// MATRIX scale type draws the image through the matrix unchanged otherwise. A 4x scale
		// makes a 270 px wide bitmap cover 1080 px.
		blurView.setScaleType(ImageView.ScaleType.MATRIX);
		Matrix imageMatrix = blurView.getImageMatrix();
		imageMatrix.postScale(4, 4);
		blurView.setImageMatrix(imageMatrix);
		// consume clicks on the blurred background
		disposables.add(RxView.clicks(blurView).subscribe());

		overlayView = new View(context);
		overlayView.setBackgroundColor(mColorOverlay);
		// The overlay starts fully transparent and is raised by the fade-in.
		overlayView.setAlpha(0);
		if (isOverlayTappable())
		{
			// Tapping the dim overlay pops this fragment only when the subclass opts in.
			disposables.add(RxView.clicks(overlayView).subscribe(this::onPopRequested));
		}

		if (parent instanceof ConstraintLayout)
		{
			// ConstraintSet addresses children by id, so both views need one before the set is
			// cloned.
			final int blurId = ViewCompat.generateViewId();
			final int overlayId = ViewCompat.generateViewId();

			blurView.setId(blurId);
			overlayView.setId(overlayId);

			final ConstraintLayout constraintLayout = (ConstraintLayout) parent;
			// Inserting the overlay and then the blur at index 0 leaves the blur at 0 and the
			// overlay at 1, with the content above them, which is back-to-front drawing order.
			constraintLayout.addView(overlayView, 0,
					new ConstraintLayout.LayoutParams(0, 0));
			constraintLayout.addView(blurView, 0,
					new ConstraintLayout.LayoutParams(0, 0));

			// both views get width and height 0 (match constraint)
			final ConstraintSet set = new ConstraintSet();
			set.clone(constraintLayout);
			// The second argument is 0, the same value as ConstraintSet.PARENT_ID. Each view is
			// therefore tied to both parent edges, and with 0x0 match-constraint size it fills the
			// parent.
			set.centerHorizontally(blurId, ConstraintSet.MATCH_CONSTRAINT);
			set.centerVertically(blurId, ConstraintSet.MATCH_CONSTRAINT);
			set.centerHorizontally(overlayId, ConstraintSet.MATCH_CONSTRAINT);
			set.centerVertically(overlayId, ConstraintSet.MATCH_CONSTRAINT);
			set.applyTo(constraintLayout);
		}
		else
		{
			final ViewGroup group = (ViewGroup) parent;
			// Same stacking as above: blur at the back, overlay above it, content on top.
			group.addView(overlayView, 0);
			group.addView(blurView, 0);
		}

		// One value is passed to the overlay fades and to the blur builder so both run for the
		// same length.
		final int duration = 500;
		final BlurManager.BlurListener blurListener = new BlurManager.BlurListener()
		{
			private void onFadeInDone(View view, int dx, int dy)
			{
				onDone(false);
			}

			private void onFadeOutDone(View view, int dx, int dy)
			{
				onDone(true);
			}

			// On fade-in, BLUR_IN_STARTED may start a subclass exit through onStateChanged before
			// the show is reported. On fade-out, entering BLUR_OUT_STARTED completes the exit
			// animation and calls the host's onBack before onExitStarted runs.
			@Override
			public void onStart(boolean fadeOut)
			{
				if (!fadeOut)
				{
					setState(STATE_BLUR_IN_STARTED);
					Melderel.fadeIn().setDuration(duration).startWithViews(overlayView);
					onShowStarted(false);
				}
				else
				{
					setState(STATE_BLUR_OUT_STARTED);
					Melderel.fadeOut().setDuration(duration).startWithViews(overlayView);
					onExitStarted(false);
				}
			}

			// Sets the same states as onStart. Here the overlay fade's end listener calls onDone,
			// so the transition still finishes even though the blur failed.
			@Override
			public void onError(boolean fadeOut)
			{
				if (!fadeOut)
				{
					setState(STATE_BLUR_IN_STARTED);
					Melderel.fadeIn().setDuration(duration)
							.setListener((view, dx, dy) -> onFadeInDone(view, dx, dy))
							.startWithViews(overlayView);
					onShowStarted(false);
				}
				else
				{
					setState(STATE_BLUR_OUT_STARTED);
					Melderel.fadeOut().setDuration(duration)
							.setListener((view, dx, dy) -> onFadeOutDone(view, dx, dy))
							.startWithViews(overlayView);
					onExitStarted(false);
				}
			}

			// Fade-in completion is reported as onHideFinished, which tells the navigator and
			// propagates the base class's fade-in-end state. Fade-out completion drops the builder
			// so onEnterReady and onDestroyView no longer touch it.
			@Override
			public void onDone(boolean fadeOut)
			{
				if (!fadeOut)
				{
					setState(STATE_BLUR_IN_FINISHED);
					onHideFinished(false);
				}
				else
				{
					setState(STATE_BLUR_OUT_FINISHED);
					blurAnimation = null;
					onExitFinished(false);
				}
			}
		};

		blurAnimation = BlurManager.newBuilder()
				.setDuration(duration)
				.setFadeGrade(0.5f)
				.setRadius(4)
				.setListener(blurListener);

		// When the host gives both a view and a bitmap, the view is used.
		if (blurTarget != null)
		{
			blurAnimation.blurView(blurTarget, blurView);
		}
		else
		{
			blurAnimation.blur(blurImage, blurView);
		}

		return parent;
	}

	@Override
	public void onDestroyView()
	{
		// The pending blur is cancelled and dropped before the base class unbinds views and clears
		// subscriptions.
		final BlurManager.BlurBuilder animation = this.blurAnimation;
		if (animation != null)
		{
			animation.cancel();
			this.blurAnimation = null;
		}

		super.onDestroyView();
	}

	/**
	 * Lets a subclass that defers its exit release it. The exit starts now if blur-in has already
	 * begun, otherwise when it begins.
	 */
	protected void requestExit()
	{
		exitRequested = true;
		maybeStartExit();
	}

	/**
	 * Subclasses see every transition here. Only blur-in start and blur-out start trigger work.
	 */
	protected void onStateChanged(int prev, int current)
	{
		switch (current)
		{
			case STATE_BLUR_IN_STARTED:
				maybeStartExit();
				break;
			case STATE_BLUR_OUT_STARTED:
				if (isViewCreated())
				{
					completeExitAnimation();
				}
				if (listener != null) listener.onBack();
				break;
			default:
				break;
		}
	}

	protected abstract void startExitAnimation();
	protected abstract void completeExitAnimation();

	@Override
	public boolean isTransitionAnimated()
	{
		return true;
	}

	@Override
	protected void onEnterReady()
	{
		// reverse the blur once it has fully faded in
		if (blurAnimation != null && state == STATE_BLUR_IN_FINISHED)
		{
			setState(STATE_BLUR_OUT_REQUESTED);
			blurAnimation.reverse();
		}
	}

	/**
	 * Notifies onStateChanged even when the new value equals the old one.
	 */
	protected void setState(int state)
	{
		final int prev = this.state;
		this.state = state;

		onStateChanged(prev, state);
	}

	protected void bindOverlayToRecycler(View overlay, final RecyclerView scrollView)
	{
		final HeaderAnimator headerAnimator = new HeaderAnimator(scrollView);
		animateOverlay(overlay, headerAnimator);
	}

	protected void bindOverlayToScrollView(View overlay, final ListeningScrollView scrollView)
	{
		final HeaderAnimator headerAnimator = new HeaderAnimator(scrollView);
		animateOverlay(overlay, headerAnimator);
	}

	/**
	 * Waiting for the next frame lets layout run first, since getHeight returns 0 on a view that
	 * has not been laid out.
	 */
	private void animateOverlay(View overlay, HeaderAnimator headerAnimator)
	{
		final Context ctx = overlay.getContext();
		final int pink_translucent2 = ContextCompat.getColor(ctx, R.color.black_opacity_90);

		ViewUtils.runOnNextFrame(overlay, () ->
		{
			runOverlayAnimation(headerAnimator, overlay, pink_translucent2);
		});
	}

	private static void runOverlayAnimation(HeaderAnimator headerAnimator, View header, int color)
	{
		HeaderAnimator.ViewHeaderAnimator animator = headerAnimator.forView(header);
		animator.translationY(header.getHeight()).backgroundColor(color);
	}

	/**
	 * This fragment never reports itself as checked.
	 */
	@Override
	public boolean isChecked()
	{
		return false;
	}

	/**
	 * Pops through BaseFragment, which climbs to the outermost BaseFragment parent.
	 */
	private void onPopRequested(Unit clickEvent) { popFragment(); }
}
