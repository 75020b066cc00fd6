package themes;

import matching.MarkupMatcher;

/**
 * The markup conventions of the app's texts. The default theme marks emphasised parts with the
 * default markup of MarkupMatcher.
 */
public final class Themes {
    private static final Themes DEFAULT = new Themes(MarkupMatcher.create());

    private final MarkupMatcher emphasis;

    private Themes(MarkupMatcher emphasis) {
        this.emphasis = emphasis;
    }

    public static Themes defaultTheme() {
        return DEFAULT;
    }

    /** The markup that marks emphasised text in this theme. */
    public MarkupMatcher getEmphasis() {
        return emphasis;
    }
}
