/*
 * Wraps a ViewPager2 as an RxBinding InitialValueObservable of page positions. The base class
 * supplies getInitialValue on subscription, and subscribeListener attaches a page-change callback
 * that emits later selections until the subscription is disposed.
 */
package app.viewpager;

import androidx.viewpager2.widget.ViewPager2;

import com.jakewharton.rxbinding3.InitialValueObservable;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * The current item of a ViewPager2: the item at subscription time first, then every newly selected
 * item.
 */
final class CurrentPageSource extends InitialValueObservable<Integer> {
  private final ViewPager2 viewPager;

  private CurrentPageSource(ViewPager2 viewPager) {
    this.viewPager = viewPager;
  }

  static InitialValueObservable<Integer> create(ViewPager2 viewPager) {
    return new CurrentPageSource(viewPager);
  }

  @Override
  protected Integer getInitialValue() {
    return viewPager.getCurrentItem();
  }

  @Override
  protected void subscribeListener(Observer<? super Integer> observer) {
    Listener listener = new Listener(viewPager, observer);
    // onSubscribe comes before registration, so the observer already holds the disposable when the
    // first selection arrives; disposing it unregisters the callback.
    observer.onSubscribe(listener);
    viewPager.registerOnPageChangeCallback(listener.callback);
  }

  private static final class Listener extends MainThreadDisposable {
    private final ViewPager2 viewPager;
    final ViewPager2.OnPageChangeCallback callback;

    Listener(ViewPager2 viewPager, Observer<? super Integer> observer) {
      this.viewPager = viewPager;
      this.callback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
          // Drops a selection that arrives after disposal but before the callback has been
          // removed.
          if (!isDisposed()) observer.onNext(position);
        }
      };
    }

    @Override
    protected void onDispose() {
      viewPager.unregisterOnPageChangeCallback(callback);
    }
  }
}
