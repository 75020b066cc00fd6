package app.viewpager;

import androidx.viewpager2.widget.ViewPager2;

import h8.a_2;
import ob.s_2;

/** Observables of the page selections and the current page item of a ViewPager2 */
public final class PagerObservables {
  /**
   * Each call delegates to PageSelectionSource.create; nothing is cached here.
   */
  public static s_2<PageSelection> pageSelections(ViewPager2 viewPager) {
    return PageSelectionSource.create(viewPager);
  }

  public static a_2<Integer> currentPageItem(ViewPager2 viewPager) {
    return CurrentPageSource.create(viewPager);
  }
}
