package app.ids;

/**
 * Holds one raw resource id constant and nothing else.
 */
public final class ResIdsPrimary {
    // Raw resource id.
    public static final int resourceId = 2130969025;
}
