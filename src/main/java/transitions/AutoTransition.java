package transitions;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;

/**
 * Like androidx's AutoTransition: fades out disappearing views, moves and resizes the others,
 * then fades in appearing views.
 */
public class AutoTransition extends ConstraintBatch {

    public AutoTransition() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));
    }
}
