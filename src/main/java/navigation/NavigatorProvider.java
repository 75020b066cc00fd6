/*
 * Hands out the navigator that callers use to build fragment transitions.
 */
package navigation;

public interface NavigatorProvider {
    Navigator getNavigator();
}
