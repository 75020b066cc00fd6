package transitions;

import androidx.transition.ChangeBounds;

/**
 * Moves and resizes the views whose constraints changed.
 */
public class DefaultConstraintBatch extends ConstraintBatch {

    public DefaultConstraintBatch() {
        addTransition(new ChangeBounds());
    }
}
