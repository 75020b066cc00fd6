package app.viewpager;

import androidx.viewpager2.widget.ViewPager2;

import com.jakewharton.rxbinding3.InitialValueObservable;
import io.reactivex.Observable;

/** Observables of the page selections and the current page item of a ViewPager2 */
public final class PagerObservables {
  /**
   * Each call delegates to PageSelectionSource.create; nothing is cached here.
   */
  public static Observable<PageSelection> pageSelections(ViewPager2 viewPager) {
    return PageSelectionSource.create(viewPager);
  }

  public static InitialValueObservable<Integer> currentPageItem(ViewPager2 viewPager) {
    return CurrentPageSource.create(viewPager);
  }
}
