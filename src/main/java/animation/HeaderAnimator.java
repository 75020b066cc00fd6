package animation;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;

/**
 * Scroll-driven header animations. The animator follows the vertical scroll position of a
 * RecyclerView or a ListeningScrollView and drives per-view animations that each run over a range
 * of that position (in pixels): translation that follows the scroll (optionally with a parallax
 * factor), alpha, scale and background colour.
 * <p>
 * Each call of {@link #animate(View)} (or its synonyms {@link #forView}, {@link #target}) adds a
 * new animation for the view, so a view can have one animation that moves it and another that
 * fades it, each over its own range. An animation that sets no property follows the scroll.
 * <p>
 * With a snap threshold set, a scroll that comes to rest inside the animated range is completed:
 * below the threshold back to the start of the range, otherwise to its end.
 */
public class HeaderAnimator {

    private final View scrollView;
    private final List<PropertyDefinition> animations = new ArrayList<>();

    private RecyclerView.OnScrollListener recyclerListener;
    private ListeningScrollView.ScrollListener scrollListener;
    private final Runnable snapCheck = this::snapIfIdle;

    private float scrollY;
    private float rangeStart = 0f;
    private Float rangeEnd;
    private Float snapThreshold;
    private boolean active = true;
    private boolean updatePending;

    public HeaderAnimator(RecyclerView recyclerView) {
        this.scrollView = recyclerView;
        this.scrollY = recyclerView.computeVerticalScrollOffset();
        recyclerListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                scrollY += dy;
                if (scrollY < 0) {
                    scrollY = 0;
                }
                update();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snapIfIdle();
                }
            }
        };
        recyclerView.addOnScrollListener(recyclerListener);
    }

    public HeaderAnimator(ListeningScrollView listeningScrollView) {
        this.scrollView = listeningScrollView;
        this.scrollY = listeningScrollView.getScrollY();
        scrollListener = (view, x, oldX, y, oldY) -> {
            scrollY = y;
            update();
            // The scroll view reports no idle event; check again once the scroll has settled.
            view.removeCallbacks(snapCheck);
            view.postDelayed(snapCheck, SNAP_DELAY_MS);
        };
        listeningScrollView.addScrollListener(scrollListener);
    }

    private static final long SNAP_DELAY_MS = 150;

    // Animator settings

    /**
     * The scroll range the animator works over, used by {@link PropertyDefinition#duration} and
     * {@link #getProgress()}, and as the end of animations that set none.
     */
    public void setScrollRange(int start, int end) {
        rangeStart = start;
        rangeEnd = (float) end;
        update();
    }

    public void setRange(int start, int end) {
        setScrollRange(start, end);
    }

    public void setThreshold(float threshold) {
        snapThreshold = threshold;
    }

    public void setSnapThreshold(float threshold) {
        setThreshold(threshold);
    }

    public void setSnapOffset(float offset) {
        setThreshold(offset);
    }

    public void setScrollOffset(float offset) {
        setThreshold(offset);
    }

    /**
     * A hidden animator leaves the views alone; showing it again applies the current position.
     */
    public void setVisible(boolean visible) {
        active = visible;
        if (visible) {
            update();
        }
    }

    /**
     * Stops following the scroll for good.
     */
    public void cancel() {
        active = false;
        scrollView.removeCallbacks(snapCheck);
        if (scrollView instanceof RecyclerView && recyclerListener != null) {
            ((RecyclerView) scrollView).removeOnScrollListener(recyclerListener);
        } else if (scrollView instanceof ListeningScrollView && scrollListener != null) {
            ((ListeningScrollView) scrollView).removeScrollListener(scrollListener);
        }
    }

    /**
     * Progress of the scroll through the animator's range, from 0 to 1.
     */
    public float getProgress() {
        float end = rangeEnd != null ? rangeEnd : maxEnd();
        if (end <= rangeStart) {
            return scrollY > rangeStart ? 1f : 0f;
        }
        return clamp01((scrollY - rangeStart) / (end - rangeStart));
    }

    // Animations

    public ViewHeaderAnimator animate(View view) {
        ViewHeaderAnimator animation = new ViewHeaderAnimator(this, view);
        animations.add(animation);
        scheduleUpdate();
        return animation;
    }

    public ViewHeaderAnimator forView(View view) {
        return animate(view);
    }

    public ViewHeaderAnimator target(View view) {
        return animate(view);
    }

    /**
     * An animation whose {@link ValueAnimation#from}/{@link ValueAnimation#to} are alpha values,
     * run over a distance from the start of the animator's range.
     */
    public ValueAnimation with(View view) {
        return new ValueAnimation(animate(view));
    }

    // Internals

    /**
     * Applies the animations once the builder calls of this pass are done, so a half-configured
     * animation never touches its view.
     */
    private void scheduleUpdate() {
        if (!updatePending) {
            updatePending = true;
            scrollView.post(() -> {
                updatePending = false;
                update();
            });
        }
    }

    private void update() {
        if (!active) {
            return;
        }
        for (PropertyDefinition animation : animations) {
            animation.apply(scrollY);
        }
    }

    private float maxEnd() {
        float max = rangeStart;
        for (PropertyDefinition animation : animations) {
            max = Math.max(max, animation.end());
        }
        return max;
    }

    private void snapIfIdle() {
        if (!active || snapThreshold == null) {
            return;
        }
        if (scrollView instanceof ListeningScrollView
                && ((ListeningScrollView) scrollView).getScrollState() != ListeningScrollView.SCROLL_STATE_IDLE) {
            scrollView.postDelayed(snapCheck, SNAP_DELAY_MS);
            return;
        }
        float end = rangeEnd != null ? rangeEnd : maxEnd();
        if (scrollY <= rangeStart || scrollY >= end) {
            return;
        }
        float target = scrollY < rangeStart + snapThreshold ? rangeStart : end;
        int dy = Math.round(target - scrollY);
        if (dy == 0) {
            return;
        }
        if (scrollView instanceof RecyclerView) {
            ((RecyclerView) scrollView).smoothScrollBy(0, dy);
        } else if (scrollView instanceof ListeningScrollView) {
            ((ListeningScrollView) scrollView).smoothScrollTo(0, Math.round(target));
        }
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * One animation of one view over a range of the scroll position. Setters return the same
     * animation, so they can be chained.
     */
    public static class PropertyDefinition {
        private static final ArgbEvaluator ARGB = new ArgbEvaluator();

        final HeaderAnimator owner;
        final View view;

        private float start;
        private Float end;
        private Float distance;
        private Float durationFraction;

        private boolean follow;
        private float factor = 1f;
        private boolean inverse;
        private float offset;
        private Float translationFrom;
        private Float translationTo;

        private Float alphaFrom;
        private Float alphaTo;
        private Float scaleFrom;
        private Float scaleTo;
        private Integer colorTo;
        private Integer colorFrom;

        private float speed = 1f;
        private boolean clamp;
        private Interpolator interpolator;

        PropertyDefinition(HeaderAnimator owner, View view) {
            this.owner = owner;
            this.view = view;
            this.start = owner.rangeStart;
        }

        // Range

        public PropertyDefinition startAt(float position) {
            start = position;
            return changed();
        }

        public PropertyDefinition from(float position) {
            return startAt(position);
        }

        public PropertyDefinition fromTranslation(float position) {
            return startAt(position);
        }

        public PropertyDefinition endAt(float position) {
            end = position;
            return changed();
        }

        public PropertyDefinition to(float position) {
            return endAt(position);
        }

        public PropertyDefinition toTranslation(float position) {
            return endAt(position);
        }

        public PropertyDefinition distance(float distance) {
            this.distance = distance;
            return changed();
        }

        /**
         * Length of the animation as a fraction of the animator's scroll range.
         */
        public PropertyDefinition duration(float fraction) {
            this.durationFraction = fraction;
            return changed();
        }

        // Translation

        /**
         * The view moves up with the scroll over the range.
         */
        public PropertyDefinition translate() {
            follow = true;
            return changed();
        }

        public PropertyDefinition followScroll() {
            return translate();
        }

        /**
         * The view follows the scroll at the given rate (0.5 moves half as far as the scroll).
         */
        public PropertyDefinition parallax(float factor) {
            follow = true;
            this.factor = factor;
            return changed();
        }

        /**
         * The view moves against the scroll.
         */
        public PropertyDefinition inverse() {
            inverse = true;
            return changed();
        }

        /**
         * A constant translation added to the animated one.
         */
        public PropertyDefinition offset(float pixels) {
            offset = pixels;
            return changed();
        }

        /**
         * The view's translation goes from 0 to the given value over the range.
         */
        public PropertyDefinition translateY(float translation) {
            translationFrom = 0f;
            translationTo = translation;
            return changed();
        }

        public PropertyDefinition translationY(float translation) {
            return translateY(translation);
        }

        // Alpha

        public PropertyDefinition fromAlpha(float alpha) {
            alphaFrom = alpha;
            return changed();
        }

        public PropertyDefinition toAlpha(float alpha) {
            alphaTo = alpha;
            return changed();
        }

        public PropertyDefinition alphaFrom(float alpha) {
            return fromAlpha(alpha);
        }

        public PropertyDefinition alphaTo(float alpha) {
            return toAlpha(alpha);
        }

        /**
         * Fades in from transparent to the given alpha.
         */
        public PropertyDefinition fadeIn(float alpha) {
            alphaFrom = 0f;
            alphaTo = alpha;
            return changed();
        }

        /**
         * Fades out from the given alpha to transparent.
         */
        public PropertyDefinition fadeOut(float alpha) {
            alphaFrom = alpha;
            alphaTo = 0f;
            return changed();
        }

        // Scale

        public PropertyDefinition fromScale(float scale) {
            scaleFrom = scale;
            return changed();
        }

        public PropertyDefinition toScale(float scale) {
            scaleTo = scale;
            return changed();
        }

        // Colour

        /**
         * The view's background goes from transparent to the given colour over the range.
         */
        public PropertyDefinition backgroundColor(int color) {
            colorFrom = color & 0x00FFFFFF;
            colorTo = color;
            return changed();
        }

        // Timing

        public PropertyDefinition speed(float speed) {
            this.speed = speed;
            return changed();
        }

        /**
         * Keeps the sped-up progress within the range, so values stop at their end.
         */
        public PropertyDefinition clamp() {
            clamp = true;
            return changed();
        }

        public PropertyDefinition interpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return changed();
        }

        public PropertyDefinition withInterpolator(Interpolator interpolator) {
            return interpolator(interpolator);
        }

        /**
         * Starts another property of the same view, running over the same range.
         */
        public PropertyDefinition beginProperty() {
            PropertyDefinition next = owner.animate(view);
            next.start = start;
            next.end = end;
            next.distance = distance;
            next.durationFraction = durationFraction;
            return next;
        }

        /**
         * Puts the view back in its unanimated state (no translation, opaque, unscaled).
         */
        public PropertyDefinition reset() {
            view.setTranslationY(0f);
            view.setAlpha(1f);
            view.setScaleX(1f);
            view.setScaleY(1f);
            return this;
        }

        /**
         * Applies the animation for the current scroll position at once.
         */
        public PropertyDefinition start() {
            apply(owner.scrollY);
            return this;
        }

        // Evaluation

        float end() {
            if (end != null) {
                return end;
            }
            if (distance != null) {
                return start + distance;
            }
            float range = (owner.rangeEnd != null ? owner.rangeEnd : 0f) - owner.rangeStart;
            if (durationFraction != null && range > 0) {
                return start + durationFraction * range;
            }
            if (owner.rangeEnd != null) {
                return owner.rangeEnd;
            }
            if (translationTo != null && translationTo != 0f) {
                return start + Math.abs(translationTo);
            }
            return start + Math.max(view.getHeight(), 1);
        }

        private boolean hasValues() {
            return alphaFrom != null || alphaTo != null || scaleFrom != null || scaleTo != null
                    || colorTo != null || translationTo != null;
        }

        private PropertyDefinition changed() {
            owner.scheduleUpdate();
            return this;
        }

        void apply(float scrollY) {
            float end = end();
            float length = end - start;
            float progress = length > 0 ? clamp01((scrollY - start) / length) : (scrollY >= start ? 1f : 0f);
            progress *= speed;
            if (clamp) {
                progress = clamp01(progress);
            }
            float eased = interpolator != null ? interpolator.getInterpolation(progress) : progress;

            boolean followScroll = follow || !hasValues();
            if (followScroll || translationTo != null || offset != 0f) {
                float translation = offset;
                if (followScroll) {
                    float moved = Math.max(0f, Math.min(scrollY, end) - start) * factor * speed;
                    translation += inverse ? moved : -moved;
                }
                if (translationTo != null) {
                    translation += translationFrom + (translationTo - translationFrom) * eased;
                }
                view.setTranslationY(translation);
            }
            if (alphaFrom != null || alphaTo != null) {
                float from = alphaFrom != null ? alphaFrom : 1f - alphaTo;
                float to = alphaTo != null ? alphaTo : 1f - alphaFrom;
                view.setAlpha(clamp01(from + (to - from) * eased));
            }
            if (scaleFrom != null || scaleTo != null) {
                float from = scaleFrom != null ? scaleFrom : 1f;
                float to = scaleTo != null ? scaleTo : 1f;
                float scale = from + (to - from) * eased;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
            if (colorTo != null) {
                view.setBackgroundColor((Integer) ARGB.evaluate(clamp01(eased), colorFrom, colorTo));
            }
        }
    }

    /**
     * Animation of one view, returned by {@link #animate}, {@link #forView} and {@link #target}.
     */
    public static class ViewHeaderAnimator extends PropertyDefinition {
        ViewHeaderAnimator(HeaderAnimator owner, View view) {
            super(owner, view);
        }
    }

    /**
     * Builder returned by {@link #with(View)}: {@link #from}/{@link #to} are alpha values and
     * {@link #setDistance} the scroll distance, from the start of the animator's range, over
     * which they change; {@link #parallax()} makes the view follow the scroll at
     * {@link #setFactor}.
     */
    public static class ValueAnimation {
        private final PropertyDefinition animation;

        ValueAnimation(PropertyDefinition animation) {
            this.animation = animation;
        }

        public ValueAnimation parallax() {
            animation.translate();
            return this;
        }

        public ValueAnimation setFactor(float factor) {
            animation.parallax(factor);
            return this;
        }

        public ValueAnimation from(float alpha) {
            animation.fromAlpha(alpha);
            return this;
        }

        public ValueAnimation to(float alpha) {
            animation.toAlpha(alpha);
            return this;
        }

        public ValueAnimation setDistance(float distance) {
            animation.distance(distance);
            return this;
        }
    }
}
