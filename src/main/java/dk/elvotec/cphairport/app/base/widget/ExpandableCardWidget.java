/*
 * Card that shows and hides an expandable child view with a height and fade animation, tracking an
 * ExpandState and relabelling an optional show-more button with translated show-more and show-less
 * texts. expandAnimated and collapseAnimated first set the in-progress state, then animate the
 * view; during the animation they rotate an optional chevron and report progress to the listener,
 * and at the end they set the final state and button text. toggleExpand picks the direction from
 * the current state, so toggling mid-animation reverses it. onInit sets the starting state with
 * animation disabled.
 */
package dk.elvotec.cphairport.app.base.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import melderel.ViewSizeAnimator;

import app.translations.Translations;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.view.ExpandState;

public abstract class ExpandableCardWidget<TData> extends BaseCardWidget<TData> {
  /**
   * Static cache shared by every instance; the translations are looked up only by the first onInit
   * that finds them null.
   */
  private static String showMoreText;
  private static String showLessText;

  private View chevron;

  private ExpandListener expandListener;

  private TextView showMoreButton;

  /**
   * This initializer runs after the superclass constructor returns, so the assignment happens
   * after onInit has already run.
   */
  private ExpandState expandState = ExpandState.DID_COLLAPSE;

  private View expandView;

  public ExpandableCardWidget(Context context) {
    super(context);
  }

  private void onCollapseAnimating(ViewSizeAnimator animator, View view, float progress, int oldValue, int newValue) {
    if (chevron != null) {
      // Collapsing turns the chevron from -180 to 0 degrees as progress goes from 0 to 1; at
      // progress 0.5 it is at -90.
      chevron.setRotation((1 - progress) * -180f);
    }

    dispatchExpandProgress(progress, newValue, expandState);
  }

  private void onCollapseEnd(View view) {
    showCollapsedState();
  }

  private void onExpandAnimating(ViewSizeAnimator animator, View view, float progress, int oldValue, int newValue) {
    if (chevron != null) {
      // Expanding turns the chevron the other way, from 0 to -180 degrees, so -180 marks the
      // expanded state.
      chevron.setRotation(progress * -180f);
    }

    dispatchExpandProgress(progress, newValue, expandState);
  }

  private void onExpandEnd(View view) {
    showExpandedState();
  }

  private void onShowMoreClicked(Runnable callback, View view) {
    toggleExpand(true);

    if (callback != null) {
      callback.run();
    }
  }


  private void setExpandState(ExpandState newState) {
    // Only real changes are reported, and the listener is called while expandState still holds the
    // old value.
    if (newState != expandState) {
      dispatchExpandStateChanged(expandState, newState);
      expandState = newState;
    }
  }

  public void collapseAnimated(boolean animated) {
    // Animates the expand view to zero height over 300 ms, then hides it; with animated false the
    // animation is disabled, and the end listener sets DID_COLLAPSE and the show-more text.
    setExpandState(ExpandState.IS_COLLAPSING);
    ViewSizeAnimator.forView(expandView)
      .zeroHeight()
      .setDuration(300)
      .fadeOut()
      .hideOnFinish()
      .setAnimationEnabled(animated)
      .setUpdateListener((animator, animatedView, progress, oldValue, newValue) -> ExpandableCardWidget.this.onCollapseAnimating(animator, animatedView, progress, oldValue, newValue))
      .setEndListener(animatedView -> ExpandableCardWidget.this.onCollapseEnd(animatedView));
  }

  protected void dispatchExpandProgress(float progress, int size, ExpandState state) {
    if (expandListener != null) {
      expandListener.onExpandProgress(this, progress, size, state);
    }
  }

  protected void dispatchExpandStateChanged(ExpandState oldState, ExpandState newState) {
    if (expandListener != null) {
      expandListener.onExpandStateChanged(this, oldState, newState);
    }
  }

  public void expandAnimated(boolean animated) {
    // Grows the expand view to its wrapped content height over 300 ms while fading it in; the end
    // listener sets DID_EXPAND and the show-less text.
    setExpandState(ExpandState.IS_EXPANDING);
    ViewSizeAnimator.forView(expandView)
      .wrapHeight()
      .setDuration(300)
      .fadeIn()
      .setAnimationEnabled(animated)
      .setUpdateListener((animator, animatedView, progress, oldValue, newValue) -> ExpandableCardWidget.this.onExpandAnimating(animator, animatedView, progress, oldValue, newValue))
      .setEndListener(animatedView -> ExpandableCardWidget.this.onExpandEnd(animatedView));
  }

  protected abstract View getExpandView();

  /**
   * Empty default so subclasses that only need the expand behaviour need not bind data.
   */
  @Override
  protected void onBindData(TData data) {

  }

  protected void setChevron(View chevron) {
    this.chevron = chevron;
  }

  public void setExpandListener(ExpandListener expandListener) {
    this.expandListener = expandListener;
  }

  public void bindShowMoreButton(TextView view, Runnable callback) {
    // The previously bound button loses its click listener so it no longer toggles; passing null
    // only unbinds, and the new button's label is set at the next collapsed or expanded state.
    if (showMoreButton != null) {
      showMoreButton.setOnClickListener(null);
    }

    showMoreButton = view;

    if (showMoreButton != null) {
      // Each click toggles with animation, then runs the optional callback.
      view.setOnClickListener(v -> onShowMoreClicked(callback, v));
    }
  }

  public void setShowMoreButton(TextView view) {
    bindShowMoreButton(view, null);
  }

  @Override
  protected void onInit(Context context) {
    if (showMoreText == null) {
      showMoreText = Translations.getInstance().translateResource(R.string.home_card_show_more_key, R.string.home_card_show_more);
    }
    if (showLessText == null) {
      showLessText = Translations.getInstance().translateResource(R.string.home_card_show_less_key, R.string.home_card_show_less);
    }

    // BaseCardWidget has already inflated and bound the layout by now, so the subclass can return
    // one of its bound views.
    expandView = getExpandView();

    // The starting state is applied without animation so the card appears directly expanded or
    // collapsed.
    if (shouldStartExpanded()) {
      expandAnimated(false);
    } else {
      collapseAnimated(false);
    }
  }

  protected void showCollapsedState() {
    if (showMoreButton != null) {
      showMoreButton.setText(showMoreText);
    }
    setExpandState(ExpandState.DID_COLLAPSE);
  }

  protected void showExpandedState() {
    if (showMoreButton != null) {
      showMoreButton.setText(showLessText);
    }
    setExpandState(ExpandState.DID_EXPAND);
  }

  protected boolean shouldStartExpanded() {
    return false;
  }

  public void toggleExpand(boolean animated) {
    // A state that is still animating counts as its target, so a toggle while expanding starts a
    // collapse and a toggle while collapsing starts an expand.
    switch (expandState) {
      case DID_COLLAPSE:
      case IS_COLLAPSING:
        expandAnimated(animated);
        break;
      case DID_EXPAND:
      case IS_EXPANDING:
        collapseAnimated(animated);
        break;
    }
  }

  public interface ExpandListener {
    void onExpandProgress(ExpandableCardWidget view, float progress, int size, ExpandState state);

    void onExpandStateChanged(ExpandableCardWidget view, ExpandState oldState, ExpandState newState);
  }
}
