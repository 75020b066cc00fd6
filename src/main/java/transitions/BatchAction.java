package transitions;

/**
 * A {@link ConstraintBatch.ConstraintUpdate} that overrides only the step it needs.
 */
public abstract class BatchAction implements ConstraintBatch.ConstraintUpdate {

    @Override
    public void onRun(ConstraintBatch batch) {
    }

    @Override
    public void onFinished(ConstraintBatch batch) {
    }
}
