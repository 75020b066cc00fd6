package transitions;

import androidx.transition.TransitionManager;

/**
 * Runs constraint batches on containers.
 */
public final class ConstraintRunner {

    private ConstraintRunner() {
    }

    /**
     * Animates the layout changes made to the container from now on (until the next frame).
     */
    public static void start(ContainerTarget target, ConstraintBatch batch) {
        TransitionManager.beginDelayedTransition(target.getContainer(), batch);
    }

    public static void beginDelayedTransition(ContainerTarget target, ConstraintBatch batch) {
        start(target, batch);
    }

    /**
     * Starts the batch's transition on the container and runs its updates.
     */
    public static void run(ContainerTarget target, ConstraintBatch batch) {
        start(target, batch);
        batch.runUpdates();
    }
}
