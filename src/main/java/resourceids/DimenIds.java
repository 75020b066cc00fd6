/*
 * Two dimension identifiers kept as compile-time int constants.
 */
package resourceids;

public final class DimenIds {

    public static final int dimenStartId = 2131624175;

    public static final int dimenEndId = 2131624176;

}
