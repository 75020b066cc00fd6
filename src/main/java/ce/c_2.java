package ce;

/**
 * Decides whether a browser found by d_2 may be used (the shape of AppAuth's BrowserMatcher, over
 * this package's b_2 descriptor).
 */
public interface c_2 {

  boolean a(b_2 descriptor);
}
