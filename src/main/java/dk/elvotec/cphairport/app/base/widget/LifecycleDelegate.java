/*
 * Lets an object expose a LifecycleObserver and register a listener that is told when an observer
 * is attached or detached.
 */
package dk.elvotec.cphairport.app.base.widget;

import androidx.lifecycle.LifecycleObserver;

public interface LifecycleDelegate {
  LifecycleObserver getLifecycleObserver();

  void setLifecycleDelegateListener(LifecycleDelegateListener listener);

  interface LifecycleDelegateListener {
    void onObserverAttached(LifecycleObserver observer);

    void onObserverDetached(LifecycleObserver observer);
  }
}
