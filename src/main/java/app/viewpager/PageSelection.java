package app.viewpager;

/** One page selection of a ViewPager2: the selected position. */
public final class PageSelection {
  public final int position;

  public PageSelection(int position) {
    this.position = position;
  }

  @Override
  public String toString() {
    return "PageSelection{position=" + position + "}";
  }
}
