/*
 * Staggers a ViewPropertyAnimator-based effect across a list of views: an abstract base class
 * holds the shared sequencing, and private nested subclasses supply each effect's animators, start
 * states, step timing and interpolators. Callers pick an effect through a static factory, chain
 * setters, add views, then call start. start filters the list, optionally sorts and reverses it,
 * and hands each view to animateIndex. animateIndex waits for layout if needed, applies the start
 * state and runs step 0; each step's end action starts the next step until the last step calls
 * finishView. Configuration fields are read while the animation runs, not copied at start.
 */
package melderel;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.view.ViewCompat;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public abstract class Melderel
{
	/**
	 * Ids of views that start drops from the list. It stays null until an exclude method is
	 * called, and start only filters when this set, removeGone or removeInvisible is active.
	 */
	protected Set<Integer> excludedIds;
	/**
	 * Views in animation order. start removes, sorts and reverses this list in place, and the
	 * indices passed to steps and to the listener refer to the list after that processing.
	 */
	protected List<View> views;

	private Random random;
	/**
	 * All in milliseconds. A duration of 0 means unset, and configureAnimator then uses 250.
	 */
	protected int startDelay, stepDelay, duration;
	/**
	 * Set by start from getStepCount before any view animates; configureAnimator compares against
	 * it to find the final step.
	 */
	protected int stepCount;
	/**
	 * When set, this reshapes how start delays are spread across the list; it does not ease each
	 * view's own animation.
	 */
	protected Interpolator interpolator;
	/**
	 * -1 means no explicit end visibility, so shouldSetGone decides instead.
	 */
	protected int endVisibility = -1;
	private boolean startStateSkipped = false, startStateSkippedIfVisible = false;
	private boolean removeGone, removeInvisible, resetOnEnd;
	private AnimationEndListener listener;
	/**
	 * The absolute value of each entry picks a sort key (1 X, 2 Y, 3 random, anything else none),
	 * and its sign picks ascending or descending. The default {0} makes start skip sorting.
	 */
	private int[] sortAxes = {0};
	private boolean reversed = false;
	private boolean simultaneous = false;

	/**
	 * Private, so only the nested effect classes can extend the base and callers must go through
	 * the static factories.
	 */
	private Melderel()
	{
	}

	public static Melderel popIn()
	{
		return new PopIn();
	}

	public static Melderel popOut()
	{
		return new PopOut();
	}

	public static Melderel pulse()
	{
		return new Pulse();
	}

	/**
	 * Created lazily, because only an axis of 3 needs random ordering.
	 */
	private Random getRandom()
	{
		if (random == null) random = new Random();
		return random;
	}

	private void sortViews(List<View> views)
	{
		Collections.sort(this.views, new Comparator<View>()
		{
			@Override
			public int compare(View left, View right)
			{
				int valLeft, valRight;
				// Axes are tried in order, and the first one whose values differ decides. For
				// example, {2, -1} orders by truncated Y ascending, then by X descending among
				// views with the same Y.
				for (final int axisInfo : sortAxes)
				{
					int axis = Math.abs(axisInfo);
					switch (axis)
					{
						case 1:
							//X
							valLeft = (int) left.getX();
							valRight = (int) right.getX();
							break;
						case 2:
							//Y
							valLeft = (int) left.getY();
							valRight = (int) right.getY();
							break;
						case 3:
							//Randomise
							valLeft = getRandom().nextInt();
							valRight = getRandom().nextInt();
							break;
						default:
							//No sorting, leave in original order
							valLeft = valRight = 0;
					}

					if (valLeft != valRight)
					{
						return axisInfo > 0 ? valLeft - valRight : valRight - valLeft;
					}
				}

				//Fallback
				return 0;
			}
		});

	}

	public static Melderel squeeze()
	{
		return new Squeeze();
	}

	private void animateIndex(final int index)
	{
		// The index is the view's position in the processed list, so it is also its stagger
		// position for delays.
		final View view = views.get(index);
		if (view == null)
		{
			// A null entry is logged and skipped; the other views still animate.
			Logger2.error("View was null, aborting");
			return;
		}

		// If we're already animating this view, cancel that animation so we can start fresh
		view.animate().setListener(null).withEndAction(null).cancel();

		// Width and height both 0 is treated as not laid out. Start states such as SlideIn's
		// offset and Rotate's pivot depend on the view's real size.
		if (view.getWidth() == 0 && view.getHeight() == 0)
		{
			// If the View is not laid out yet, we'll have problems
			// generating the correct bounds. To work around this we delay
			// animating until then
			if (view.getVisibility() == View.GONE)
			{
				// A GONE view is never laid out, so it is made INVISIBLE to get measured without
				// being shown.
				view.setVisibility(View.INVISIBLE);
			}

			view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{
				@Override
				public boolean onPreDraw()
				{
					// Only width is checked here. Once it is positive, the listener removes itself
					// and reruns animateIndex with the same index, which now passes the size
					// check. Returning true lets the frame draw.
					if (view.getWidth() > 0)
					{
						view.getViewTreeObserver().removeOnPreDrawListener(this);
						animateIndex(index);
					}
					return true;
				}
			});
			return;
		}

		// captureState runs before applyStartState, so effects such as SlideIn record resting
		// values before the start state moves the view.
		if (!simultaneous)
		{
			captureState(view);
			// The start state is applied unless skipStartState was called, or
			// skipStartStateIfVisible was called and the view is already VISIBLE; in those cases
			// the view animates from its current look.
			if (!startStateSkipped && (!startStateSkippedIfVisible || view.getVisibility() != View.VISIBLE))
			{
				applyStartState(view);
			}
			// The view is made visible only after the start state is in place, so it never shows
			// in its resting state first.
			if (view.getVisibility() != View.VISIBLE)
			{
				view.setVisibility(View.VISIBLE);
			}
			animateStep(view, index, 0);
		}
		else
		{
			// In simultaneous mode the view skips every step and goes straight to end handling.
			finishView(view, index);
		}
	}

	public static ScaleIn scaleIn()
	{
		return new ScaleIn();
	}

	public static Melderel fadeIn()
	{
		return new FadeIn();
	}

	private void animateStep(final View view, final int index, final int step)
	{
		// Each step builds a fresh animator from the subclass for that step number;
		// configureAnimator then chains the following step through the end action.
		ViewPropertyAnimator animator = createAnimator(view, step);

		configureAnimator(view, animator, index, step);
	}

	public static Melderel slideIn()
	{
		return new SlideIn();
	}

	public static Melderel fadeOut()
	{
		return new FadeOut();
	}

	public static Melderel scaleOut()
	{
		return new ScaleOut();
	}

	private void ensureExcludedIds()
	{
		if (excludedIds == null)
		{
			excludedIds = new HashSet<>();
		}
	}

	private void ensureViews()
	{
		if (views == null) views = new ArrayList<>();
	}

	private void configureAnimator(final View view, ViewPropertyAnimator animator, final int index, final int step)
	{
		boolean firstStep = step == 0;
		boolean lastStep = step == stepCount - 1;

		// Each step gets its fraction of the total, and the float product is truncated back to
		// long. With duration unset (250), Pulse runs 250 * 0.2 = 50 ms and then 250 * 0.8 = 200
		// ms.
		long stepDur = duration > 0 ? duration : 250L;
		float fraction = getStepFraction(step);
		stepDur *= fraction;
		animator.setDuration(stepDur);

		// Only the first step is delayed. Later steps start from the previous step's end action,
		// so the stagger is applied once per view.
		if (firstStep)
		{
			int stepDelay = startDelay;
			if (interpolator != null)
			{
				int last = views.size() - 1;
				// Without an interpolator the delay is startDelay + index * stepDelay. With one,
				// the index is mirrored to (last - index) / last, interpolated, and flipped back.
				// For 5 views and a LinearInterpolator, index 1 gives 4 * (1 - 0.75) = 1, the same
				// as the plain formula. A single view gets a factor of 0.
				float factor = last > 0 ? (float) (last) * (1 - interpolator.getInterpolation((float) (last - index) / last)) : 0f;
				stepDelay = (int) (startDelay + factor * this.stepDelay);
			}
			else
			{
				stepDelay += this.stepDelay * index;
			}
			animator.setStartDelay(stepDelay);
		}

		animator.setInterpolator(createInterpolator(step));

		final boolean last = lastStep;
		animator.withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				// The last step ends this view's run; any other step advances by one, so steps for
				// a view run strictly one after another.
				if (last)
				{
					finishView(view, index);
				}
				else
				{
					animateStep(view, index, step + 1);
				}
			}
		});
	}

	private void finishView(View view, int index)
	{
		// An explicit end visibility wins over shouldSetGone, so a fade-out can be left INVISIBLE
		// instead of GONE.
		if (endVisibility != -1)
		{
			if (endVisibility != view.getVisibility())
			{
				view.setVisibility(endVisibility);
			}
		}
		else if (shouldSetGone())
		{
			view.setVisibility(View.GONE);
		}
		// Only when resetOnEnd is set does applyEndState restore the resting property values,
		// after the visibility has already changed.
		if (resetOnEnd)
		{
			applyEndState(view);
		}
		if (listener != null)
		{
			// Called once per view, with its position in the processed list and the list size
			// after removals.
			listener.onAnimationEnd(view, index, views.size());
		}
	}

	private static class FadeIn extends Melderel
	{
		private FadeIn()
		{
			super();
		}

		@Override
		protected ViewPropertyAnimator createAnimator(View view, int step)
		{
			return view.animate().alpha(1f);
		}

		@Override
		protected void applyStartState(View view)
		{
			view.setAlpha(0f);
		}

		@Override
		protected TimeInterpolator createInterpolator(int index)
		{
			return new DecelerateInterpolator();
		}
	}

	private static class FadeOut extends Melderel
	{
		private FadeOut()
		{
			super();
		}

		@Override
		protected ViewPropertyAnimator createAnimator(View view, int step)
		{
			return view.animate().alpha(0f);
		}

		@Override
		protected void applyEndState(View view)
		{
			view.setAlpha(1f);
		}

		@Override
		protected boolean shouldSetGone()
		{
			return true;
		}

		@Override
		protected TimeInterpolator createInterpolator(int index)
		{
			return new AccelerateInterpolator();
		}
	}

	private static class SlideIn extends Melderel
	{
		/**
		 * Shared by all views. Each animateIndex call sets it and creates the step 0 animator
		 * synchronously, so every view's target y is fixed before the next view overwrites it.
		 */
		private float startY;

		private SlideIn()
		{
			super();
		}

		@Override
		protected ViewPropertyAnimator createAnimator(View view, int step)
		{
			return view.animate().alpha(1f).y(startY);
		}

		@Override
		protected void applyStartState(View view)
		{
			// Starts one eighth of the height above the resting position, using integer division:
			// a height of 84 gives an offset of 10 pixels.
			view.setY(startY - view.getHeight() / 8);
			view.setAlpha(0f);
		}

		@Override
		protected void captureState(View view)
		{
			//Store the current y-value so we can animate
			//back to it later
			startY = view.getY();
		}

		@Override
		protected TimeInterpolator createInterpolator(int index)
		{
			return new DecelerateInterpolator();
		}
	}

	@SuppressWarnings("unused")
	public Melderel reverse()
	{
		return setReversed(true);
	}

	/**
	 * Single-step effects use this default of 1; multi-step effects override it together with
	 * getStepFraction.
	 */
	@SuppressWarnings("unused")
	protected int getStepCount()
	{
		return 1;
	}

	public Melderel setReversed(boolean reversed)
	{
		this.reversed = reversed;
		return this;
	}

	protected void applyStartState(View view)
	{
	}

	@SuppressWarnings("unused")
	public Melderel removeGone()
	{
		removeGone = true;
		return this;
	}

	@SuppressWarnings("unused")
	public Melderel removeInvisible()
	{
		removeInvisible = true;
		return this;
	}

	public Melderel skipStartState()
	{
		startStateSkipped = true;
		return this;
	}

	public Melderel skipStartStateIfVisible()
	{
		startStateSkippedIfVisible = true;
		return this;
	}

	public void start()
	{
		List<View> views = this.views;
		if (views == null)
		{
			throw new IllegalStateException("Melderel had no added views. Add views before calling start.");
		}
		if (removeGone || removeInvisible || excludedIds != null)
		{
			// We want to remove from the list, so we must start from the end
			int i = views.size() - 1;
			while (i >= 0)
			{
				// If we're going to remove during this loop, grab the actual View reference first
				View view = views.get(i);
				int visibility = view.getVisibility();

				// Check if we need to remove this view
				// If the view's visibility is GONE or INVISIBLE and we have been instructed to
				// remove them, or its id is excluded, remove it from the list
				if ((removeGone && visibility == View.GONE)
					|| (removeInvisible && visibility == View.INVISIBLE)
					|| (excludedIds != null && excludedIds.contains(view.getId())))
				{
					views.remove(i);
				}

				--i;
			}
		}

		// Check that we have views after the above removals
		if (views.size() == 0) return;

		// Sort the array
		if (views.size() > 1
			&& sortAxes != null
			&& (sortAxes.length > 1 || sortAxes.length == 1 && sortAxes[0] != 0))
		{
			// Sorting needs at least two views and an axis list other than the lone default 0.
			sortViews(views);
		}

		if (reversed)
		{
			// Reversal happens after sorting, so it flips the sorted order rather than the
			// insertion order.
			Collections.reverse(views);
		}

		// Now we can fetch the step count
		stepCount = getStepCount();

		// Now animate each view
		for (int i = 0; i < views.size(); i++)
		{
			// Every view is started in this one pass; the stagger comes from each view's start
			// delay, not from waiting here.
			animateIndex(i);
		}
	}

	@SuppressWarnings("unused")
	public Melderel setStartDelay(int startDelay)
	{
		if (startDelay < 0)
		{
			throw new IllegalArgumentException("Start delay must be >= 0");
		}
		this.startDelay = startDelay;
		return this;
	}

	public void startWithGroups(ViewGroup... groups)
	{
		addGroups(groups);
		start();
	}

	public void startWithViewCollection(Collection<? extends View> views)
	{
		addViewCollection(views);
		start();
	}

	@SuppressWarnings("unused")
	public void startWithViews(View ... views)
	{
		addViews(views);
		start();
	}

	public Melderel setStepDelay(int stepDelay)
	{
		if (stepDelay < 0)
		{
			throw new IllegalArgumentException("Step delay must be >= 0");
		}
		this.stepDelay = stepDelay;
		return this;
	}

	@SuppressWarnings("unused")
	public Melderel setInterpolator(Interpolator interpolator)
	{
		this.interpolator = interpolator;
		return this;
	}

	public Melderel addGroupChildren(Collection<? extends ViewGroup> groups)
	{
		ensureViews();
		List<View> allChildren = new ArrayList<>();
		for (ViewGroup group : groups)
		{
			// Each group is forced VISIBLE so its children can show. Only direct children are
			// added, in child order; children of nested groups are not.
			group.setVisibility(View.VISIBLE);
			for (int childIndex = 0; childIndex < group.getChildCount(); childIndex++)
			{
				allChildren.add(group.getChildAt(childIndex));
			}
		}
		views.addAll(allChildren);
		return this;
	}

	@SuppressWarnings("unused")
	public Melderel addGroups(ViewGroup ... groups)
	{
		return addGroupChildren(Arrays.asList(groups));
	}

	public Melderel addViewCollection(Collection<? extends View> views)
	{
		ensureViews();
		this.views.addAll(views);
		return this;
	}

	@SuppressWarnings("unused")
	public Melderel addViews(View ... views)
	{
		return addViewCollection(Arrays.asList(views));
	}

	@SuppressWarnings("unused")
	public static Melderel rotate(float degrees)
	{
		// With a count of 4 there are five steps: steps 0 to 2 swing to +degrees, -degrees and
		// +degrees, then steps 3 and 4 return to 0, each taking a quarter of the duration.
		return new Rotate(degrees, 4);
	}

	public Melderel setDuration(int duration)
	{
		// Rejecting 0 keeps it free as the unset value that configureAnimator replaces with 250.
		if (duration <= 0)
		{
			throw new IllegalArgumentException("Duration must be > 0");
		}

		this.duration = duration;
		return this;
	}

	@SuppressWarnings("unused")
	protected float getStepFraction(int step)
	{
		return 1f / getStepCount();
	}

	protected abstract ViewPropertyAnimator createAnimator(View view, int step);

	@SuppressWarnings("unused")
	public Melderel setEndVisibility(int visibility)
	{
		if (visibility != View.VISIBLE && visibility != View.INVISIBLE && visibility != View.GONE)
		{
			throw new IllegalArgumentException(
				"End state must be either View.VISIBLE, View.INVISIBLE or View.GONE");
		}
		this.endVisibility = visibility;
		return this;
	}

	public Melderel excludeViewCollection(Collection<View> views)
	{
		ensureExcludedIds();
		for (View view : views)
		{
			if (view != null)
			{
				// Views without an id get a generated one, because start matches exclusions by id.
				// This changes the view's id for good.
				if (view.getId() == View.NO_ID)
				{
					view.setId(ViewCompat.generateViewId());
				}
				excludedIds.add(view.getId());
			}
		}
		return this;
	}

	@SuppressWarnings("unused")
	public Melderel excludeIds(int ... ids)
	{
		ensureExcludedIds();
		for (final int id : ids)
		{
			excludedIds.add(id);
		}
		return this;
	}

	@SuppressWarnings("unused")
	public Melderel excludeViews(View ... views)
	{
		ensureExcludedIds();
		for (final View view : views)
		{
			if (view != null)
			{
				// Same id assignment as excludeViewCollection; null entries are skipped.
				if (view.getId() == View.NO_ID)
				{
					view.setId(ViewCompat.generateViewId());
				}
				excludedIds.add(view.getId());
			}
		}
		return this;
	}

	@SuppressWarnings("unused")
	protected boolean shouldSetGone()
	{
		return false;
	}

	@SuppressWarnings("unused")
	protected void captureState(View view)
	{
	}

	@SuppressWarnings("unused")
	protected void applyEndState(View view)
	{
	}

	protected abstract TimeInterpolator createInterpolator(int step);

	@SuppressWarnings({"ConstantConditions", "unused"})
	public Melderel setListener(AnimationEndListener listener)
	{
		this.listener = listener;
		return this;
	}

	@SuppressLint("DefaultLocale")
	protected void reportUnexpectedStep(int step)
	{
		// Always throws, so the return null that follows each call in the subclasses is never
		// reached.
		throw new IllegalArgumentException(
			String.format("Unexpected sequence step: %d, encountered during Melderel animation: %s",
				step, getClass().getSimpleName()));
	}

	private static class Rotate extends Melderel
	{
		private final float angle;
		private final int count;

		private final TimeInterpolator rotationInterpolator = new AccelerateDecelerateInterpolator();

		private Rotate(float degrees, int count)
		{
			super();
			if (count <= 0)
			{
				throw new IllegalArgumentException("Count must be > 0");
			}
			this.count = count;
			this.angle = degrees;
		}

		@Override
		protected int getStepCount()
		{
			return count + 1;
		}

		@Override
		protected void applyStartState(View view)
		{
			// The pivot is set to the centre so the view spins in place; this needs the laid-out
			// size that animateIndex waits for.
			view.setPivotX(view.getWidth() / 2f);
			view.setPivotY(view.getHeight() / 2f);
		}

		@Override
		protected ViewPropertyAnimator createAnimator(View view, int step)
		{
			// Steps below count - 1 alternate, with +angle on even steps and -angle on odd ones;
			// the remaining steps target 0.
			return view.animate().rotation((step < count - 1) ? (step % 2 == 0 ? angle : -angle) : 0);
		}

		@Override
		protected float getStepFraction(int step)
		{
			// Each step takes duration / count, so the count + 1 steps together take (count + 1) /
			// count of the duration.
			return 1f / count;
		}

		@Override
		protected TimeInterpolator createInterpolator(int index)
		{
			return rotationInterpolator;
		}
	}

	private static class PopIn extends Melderel
	{
		private PopIn()
		{
			super();
		}

		@Override
		protected ViewPropertyAnimator createAnimator(View view, int index)
		{
			return view.animate().scaleX(1f).scaleY(1f).alpha(1f);
		}

		@Override
		protected void applyStartState(View view)
		{
			view.setScaleX(0f);
			view.setScaleY(0f);
			view.setAlpha(0f);
		}

		@Override
		protected TimeInterpolator createInterpolator(int index)
		{
			return new OvershootInterpolator();
		}
	}

	private static class PopOut extends Melderel
	{
		private PopOut()
		{
			super();
		}

		@Override
		protected ViewPropertyAnimator createAnimator(View view, int index)
		{
			return view.animate().scaleX(0f).scaleY(0f).alpha(0f);
		}

		@Override
		protected void applyEndState(View view)
		{
			view.setScaleX(1f);
			view.setScaleY(1f);
			view.setAlpha(1f);
		}

		@Override
		protected boolean shouldSetGone()
		{
			// The view ends GONE unless an end visibility was set.
			return true;
		}

		@Override
		protected TimeInterpolator createInterpolator(int index)
		{
			return new AccelerateInterpolator();
		}
	}

	private static class Pulse extends Melderel
	{
		private Pulse()
		{
			super();
		}

		@Override
		protected int getStepCount()
		{
			// The view grows to 1.2 over the first 20% of the duration, accelerating, then settles
			// back to 1 over the remaining 80%, decelerating.
			return 2;
		}

		@Override
		protected ViewPropertyAnimator createAnimator(View view, int step)
		{
			switch (step)
			{
				case 0:
					return view.animate().scaleX(1.2f).scaleY(1.2f);
				case 1:
					return view.animate().scaleX(1f).scaleY(1f);
				default:
					reportUnexpectedStep(step);
					return null;
			}
		}

		@Override
		protected float getStepFraction(int step)
		{
			switch (step)
			{
				case 0: return .2f;
				case 1: return .8f;
				// Not reached while getStepCount returns 2.
				default: return 0f;
			}
		}

		@Override
		protected TimeInterpolator createInterpolator(int step)
		{
			switch (step)
			{
				case 0: return new AccelerateInterpolator();
				case 1: return new DecelerateInterpolator();
				default:
					reportUnexpectedStep(step);
					return null;
			}
		}
	}

	/**
	 * Inherits the fade to 0, the AccelerateInterpolator and the GONE end state from FadeOut, and
	 * adds a shrink to 0.9.
	 */
	private static class ScaleOut extends FadeOut
	{
		private ScaleOut()
		{
			super();
		}

		@Override
		protected ViewPropertyAnimator createAnimator(View view, int step)
		{
			return super.createAnimator(view, step).scaleY(.9f).scaleX(.9f);
		}

		@Override
		protected void applyEndState(View view)
		{
			// Restores alpha through FadeOut first, then scale.
			super.applyEndState(view);
			view.setScaleX(1f);
			view.setScaleY(1f);
		}
	}

	/**
	 * Public, unlike the other effects, so scaleIn() can return it and callers can chain setScale.
	 * setScale must come before start, because applyStartState reads scale for each view.
	 */
	public static class ScaleIn extends FadeIn
	{
		private float scale = .9f;

		public ScaleIn()
		{
			super();
		}

		@Override
		protected ViewPropertyAnimator createAnimator(View view, int step)
		{
			return super.createAnimator(view, step).scaleX(1f).scaleY(1f);
		}

		@Override
		protected void applyStartState(View view)
		{
			super.applyStartState(view);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}

		public ScaleIn setScale(float scale)
		{
			this.scale = scale;
			return this;
		}
	}

	private static class Squeeze extends Melderel
	{
		private Squeeze()
		{
			super();
		}

		@Override
		protected int getStepCount()
		{
			// Same timing and interpolators as Pulse, but the view shrinks to 0.8 before returning
			// to 1.
			return 2;
		}

		@Override
		protected ViewPropertyAnimator createAnimator(View view, int step)
		{
			switch (step)
			{
				case 0:
					return view.animate().scaleX(.8f).scaleY(.8f);
				case 1:
					return view.animate().scaleX(1f).scaleY(1f);
				default:
					reportUnexpectedStep(step);
					return null;
			}
		}

		@Override
		protected float getStepFraction(int step)
		{
			switch (step)
			{
				case 0: return .2f;
				case 1: return .8f;
				default: return 0f;
			}
		}

		@Override
		protected TimeInterpolator createInterpolator(int step)
		{
			switch (step)
			{
				case 0: return new AccelerateInterpolator();
				case 1: return new DecelerateInterpolator();
				default:
					reportUnexpectedStep(step);
					return null;
			}
		}
	}

	/**
	 * Called once per view, after its final step or, in simultaneous mode, straight away.
	 */
	public interface AnimationEndListener
	{
		void onAnimationEnd(View view, int position, int itemCount);
	}
}
