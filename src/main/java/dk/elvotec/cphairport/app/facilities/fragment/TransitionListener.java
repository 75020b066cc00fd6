/*
 * Finishes the image transition that FacilityDetailsFragment.startTransition runs, and ties the
 * fragment's show and exit callbacks and its content animations to that animator. When the
 * animation starts, the content scales and fades in, or out if reverse is set. When it ends, the
 * temporary image is removed and either the header is revealed or the exit is completed.
 */
package dk.elvotec.cphairport.app.facilities.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import melderel.Melderel;

class TransitionListener extends AnimatorListenerAdapter
{
    final FacilityDetailsFragment owner;
    final boolean reverse;
    final ViewGroup group;

    TransitionListener(FacilityDetailsFragment owner, boolean reverse, ViewGroup group)
    {
        this.owner = owner;
        this.reverse = reverse;
        this.group = group;
    }

    /**
     * Drops the temporary image for both directions. Only a forward run shows the real header
     * image again.
     */
    @Override
    public void onAnimationEnd(Animator a)
    {
        group.removeView(owner.transitionImage);
        owner.transitionImage = null;

        if (!reverse) {
            owner.onHideFinished(false);
            owner.mIVHeaderImage.setVisibility(View.VISIBLE);
        } else {
            owner.onExitFinished(false);
        }
    }

    /**
     * Direction comes from the reverse field given at construction, not from the animator's
     * isReverse argument.
     */
    @Override
    public void onAnimationStart(Animator a, boolean isReverse)
    {
        if (!reverse) {
            owner.onShowStarted(false);

            // Content children are scaled in one after another, 50 ms apart. The later fade skips
            // the scroll view and both header images, because the transition animates those
            // itself.
            Melderel.scaleIn().setStepDelay(50).removeGone()
                    .startWithGroups(owner.mContentView);

            Melderel.fadeIn().removeGone()
                    .excludeViews(owner.mScrollView, owner.transitionImage, owner.mIVHeaderImage)
                    .startWithGroups((ViewGroup) owner.view);
        } else {
            owner.onExitStarted(false);

            Melderel.scaleOut().setStepDelay(50).setEndVisibility(View.INVISIBLE).removeGone()
                    .startWithGroups(owner.mContentView);

            Melderel.fadeOut().removeGone().setEndVisibility(View.INVISIBLE)
                    .excludeViews(owner.mScrollView, owner.transitionImage, owner.mIVHeaderImage)
                    .startWithGroups((ViewGroup) owner.view);
        }
    }
}
