/*
 * Deferred collapse step for an ExpandableLayout that shrinks the owner after its views have faded
 * out, unless it was cancelled first.
 */
package dk.elvotec.cphairport.app.common.widget;

class CollapseTask extends ExpandableLayout.CancelableTask {
    final ExpandableLayout owner;
    final boolean animated;

    CollapseTask(ExpandableLayout owner, boolean animated) {
        owner.super();
        this.owner = owner;
        this.animated = animated;
    }

    @Override
    public void execute() {
        owner.pendingAnimation = null;
        if (!cancelled)
            owner.animateExpansion(false, animated);
    }
}
