/*
 * Abstract card view that inflates a layout chosen by the subclass, binds its views with
 * ButterKnife, sizes itself by orientation and holds the data item it shows. The constructor runs
 * its steps in a fixed order: inflate and bind, optional swipe dismissal, the onInit hook, layout
 * params, and finally onPostInit, which is posted to run later. Data enters through bindData or
 * updateData, which store mData before calling the subclass hooks. Swipe, dismiss and
 * dismissAnimated all end at the DismissListener with the current mData. Rx subscriptions in
 * mDisposables are cleared on detach and disposed by dispose.
 */
package dk.elvotec.cphairport.app.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import butterknife.ButterKnife;

import melderel.ViewSizeAnimator;

import transitions.AutoTransition;
import transitions.ConstraintRunner;
import transitions.ContainerTarget;

import dk.elvotec.cphairport.util.Refreshable;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseCardWidget<TData> extends CardLayout implements Disposable {
  public static final int ORIENTATION_VERTICAL = 0;
  public static final int ORIENTATION_HORIZONTAL = 1;

  /**
   * Subscriptions owned by the card; clear() on detach disposes them but keeps the container
   * usable, while dispose() makes it permanently disposed.
   */
  protected final CompositeDisposable mDisposables = new CompositeDisposable();

  /**
   * Last item passed to bindData or updateData; null until the first binding, and it is what
   * dismiss reports.
   */
  protected TData mData;

  private DismissListener<TData> mDismissListener;

  public BaseCardWidget(Context context) {
    this(context, null);
  }

  public BaseCardWidget(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseCardWidget(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Inflation is skipped in the layout editor preview, and a layout id of 0 means there is
    // nothing to inflate or bind.
    if (!isInEditMode()) {
      final int layoutResId = getLayout();
      if (layoutResId != 0) {
        LayoutInflater.from(context).inflate(layoutResId, this, true);
        ButterKnife.bind(this, this);
      }
    }

    // These overridable hooks run inside the superclass constructor, before subclass field
    // initializers have run, so overrides must not rely on subclass fields.
    if (isCardSwipeDismissible()) {
      setSwipeDismissEnabled(true);
    }

    onInit(context);

    final ViewGroup.LayoutParams layoutParams;
    // Vertical cards fill the parent's width and wrap their height, horizontal cards the reverse;
    // any other value leaves the layout params unchanged.
    switch (getOrientation()) {
      case ORIENTATION_VERTICAL: {
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        break;
      }
      case ORIENTATION_HORIZONTAL: {
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        break;
      }
      default:
    }

    // Posting defers onPostInit through the view's message queue, so it runs only after the whole
    // constructor chain, including subclass constructors, has returned.
    post(() -> {
      onPostInit(context);
    });
  }

  /**
   * Call before changing the layout: starts a delayed auto transition on the parent so the next
   * layout change animates; does nothing when there is no ViewGroup parent.
   */
  public void animateLayoutChanges() {
    final ViewParent maybeParent = getParent();
    if (maybeParent instanceof ViewGroup) {
      ConstraintRunner.beginDelayedTransition(new ContainerTarget((ViewGroup) maybeParent), new AutoTransition());
    }
  }

  public final void bindData(TData data) {
    mData = data;
    onBindData(data);
  }

  protected void cancelDismiss() {
    resetSwipeDismiss(true);
  }

  /**
   * Only notifies the listener with the current data; removing the card is up to the listener, and
   * without one nothing happens.
   */
  public void dismiss() {
    if (mDismissListener != null) {
      mDismissListener.onDismiss(mData, this);
    }
  }

  /**
   * Shrinks the card to zero height while fading it out; when the animation ends the optional
   * refreshable is refreshed before the listener is told.
   */
  public void dismissAnimated(Refreshable refreshable) {
    ViewSizeAnimator.forView(this)
      .zeroHeight()
      .fadeOut()
      .setEndListener(new ViewSizeAnimator.EndListener() {
        @Override
        public void onEnd(View view) {
          if (refreshable != null) {
            refreshable.refresh();
          }
          BaseCardWidget.this.dismiss();
        }
      });
  }

  public void dismissAnimated() {
    dismissAnimated(null);
  }

  @Override
  public void dispose() {
    mDisposables.dispose();
  }

  protected abstract int getLayout();

  protected int getOrientation() {
    return ORIENTATION_VERTICAL;
  }

  /**
   * Returning false lets the framework apply alpha, as in the fade-out, without an offscreen
   * layer.
   */
  @Override
  public boolean hasOverlappingRendering() {
    return false;
  }

  public boolean isCardSwipeDismissible() {
    return false;
  }

  @Override
  public boolean isDisposed() {
    return mDisposables.isDisposed();
  }

  @Override
  protected void onDetachedFromWindow() {
    mDisposables.clear();
    super.onDetachedFromWindow();
  }

  protected abstract void onBindData(TData data);

  protected void onInit(Context context) {

  }

  protected void onPostInit(Context context) {

  }

  @Override
  public void onSwipeDismiss(View swipedView) {
    dismiss();
  }

  /**
   * The default ignores the old data and payloads and rebinds the new data in full.
   */
  protected void onUpdateData(TData oldData, TData newData, List<Object> payloads) {
    onBindData(newData);
  }

  protected void resetDismiss() {
    resetSwipeDismiss(false);
  }

  public void setDismissListener(DismissListener<TData> listener) {
    this.mDismissListener = listener;
  }

  public final void updateData(TData data, List<Object> payloads) {
    // The previous item, null if nothing was bound before, is handed to the hook after mData is
    // replaced.
    final TData oldData = mData;
    mData = data;
    onUpdateData(oldData, data, payloads);
  }

  public interface DismissListener<TData> {
    void onDismiss(TData data, BaseCardWidget<TData> view);
  }
}
