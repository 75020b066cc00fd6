/*
 * One drawable identifier kept as a compile-time int constant.
 */
package resourceids;

public final class DrawableIds {

    public static final int drawableId = 2131230781;

}
