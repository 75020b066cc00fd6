package transitions;

import android.view.ViewGroup;

/**
 * The container whose layout changes a {@link ConstraintBatch} animates.
 */
public class ContainerTarget {
    private final ViewGroup container;

    public ContainerTarget(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
