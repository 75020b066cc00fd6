/*
 * Turns ViewPager2 page selections into an Observable of PageSelection values. Unlike
 * CurrentPageSource it emits nothing on subscription, only selections made afterwards. Each
 * subscription registers its own callback, which is removed when that subscription is disposed.
 */
package app.viewpager;

import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.disposables.Disposables;

/** Emits a PageSelection each time the user or the code selects another page. */
final class PageSelectionSource extends Observable<PageSelection> {
  private final ViewPager2 viewPager;

  private PageSelectionSource(ViewPager2 viewPager) {
    this.viewPager = viewPager;
  }

  static Observable<PageSelection> create(ViewPager2 viewPager) {
    return new PageSelectionSource(viewPager);
  }

  @Override
  protected void subscribeActual(Observer<? super PageSelection> observer) {
    // Off the main thread the observer still gets a disposable first, because Rx requires
    // onSubscribe before onError, and then the error; no callback is registered.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      observer.onSubscribe(Disposables.empty());
      observer.onError(new IllegalStateException("Expected to be called on the main thread"));
      return;
    }
    Listener listener = new Listener(viewPager, observer);
    observer.onSubscribe(listener);
    viewPager.registerOnPageChangeCallback(listener.callback);
  }

  private static final class Listener extends MainThreadDisposable {
    private final ViewPager2 viewPager;
    final ViewPager2.OnPageChangeCallback callback;

    Listener(ViewPager2 viewPager, Observer<? super PageSelection> observer) {
      this.viewPager = viewPager;
      this.callback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
          // Creates a new PageSelection for each event; a selection that reaches the callback
          // after disposal is dropped.
          if (!isDisposed()) observer.onNext(new PageSelection(position));
        }
      };
    }

    @Override
    protected void onDispose() {
      viewPager.unregisterOnPageChangeCallback(callback);
    }
  }
}
