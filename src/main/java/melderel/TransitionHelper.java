/*
 * Applies ConstraintSet changes to a ConstraintLayout and can animate them with a delayed
 * transition rooted at an ancestor a chosen number of levels above it.
 */
package melderel;

import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

public abstract class TransitionHelper {
    public interface Configurer {
        void configure(ConstraintSet set, Options options);
    }

    /**
     * levels counts parents above the container, and a null transition falls back to
     * AutoTransition.
     */
    public static class Options {
        public boolean useLevels = false;
        public int levels = 0;
        public androidx.transition.Transition transition;
    }

    /**
     * configure gets the set between set.clone(container) and set.applyTo(container). A transition is only
     * started when useLevels is set.
     */
    public static void apply(ConstraintLayout container, Configurer configurer) {
        ViewGroup sceneParent = container;
        ConstraintSet set = new ConstraintSet();
        set.clone(container);
        Options options = new Options();
        configurer.configure(set, options);
        if (options.useLevels) {
            // walk up the requested number of parents to find the scene root
            int i = 0;
            // levels 0 roots the transition at the container itself, and levels 2 at its
            // grandparent.
            while (i < options.levels) {
                ViewParent parent = sceneParent.getParent();
                if (parent instanceof ViewGroup) {
                    sceneParent = (ViewGroup)parent;
                    i++;
                } else {
                    // Thrown as soon as the parent chain ends, or reaches a non-ViewGroup, before
                    // levels parents are found.
                    throw new IllegalArgumentException(
                        String.format("Invalid scene parent level: %d", options.levels));
                }
            }
            androidx.transition.Transition transition = options.transition;
            if (transition == null) transition = new androidx.transition.AutoTransition();
            // Called before applyTo so that the transition captures the layout before and after
            // the change.
            androidx.transition.TransitionManager.beginDelayedTransition(sceneParent, transition);
        }
        set.applyTo(container);
    }
}
