/*
 * Holds two static methods for page listeners whose bodies do nothing.
 */
package app.sections;

public final class PagerNotifier {

    public static void notifyPageChanged(PageFragmentAdapter.PageListener adapter, int page) {
        // no-op
    }

    public static void notifyPageSelected(PageFragmentAdapter.PageListener adapter, int page) {
        // no-op
    }
}
