package transitions;

import androidx.annotation.NonNull;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A transition for a batch of layout (constraint) changes, with updates that run when the batch
 * is run ({@link ConstraintUpdate#onRun}) and when its transition has finished
 * ({@link ConstraintUpdate#onFinished}).
 */
public abstract class ConstraintBatch extends TransitionSet {

    /**
     * Something to do alongside the batch's layout changes.
     */
    public interface ConstraintUpdate {
        void onRun(ConstraintBatch batch);

        void onFinished(ConstraintBatch batch);
    }

    private final List<ConstraintUpdate> updates = new ArrayList<>();

    protected ConstraintBatch() {
        addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                for (ConstraintUpdate update : new ArrayList<>(updates)) {
                    update.onFinished(ConstraintBatch.this);
                }
            }
        });
    }

    public ConstraintBatch addUpdate(ConstraintUpdate update) {
        updates.add(update);
        return this;
    }

    public ConstraintBatch addAction(ConstraintUpdate action) {
        return addUpdate(action);
    }

    void runUpdates() {
        for (ConstraintUpdate update : new ArrayList<>(updates)) {
            update.onRun(this);
        }
    }
}
