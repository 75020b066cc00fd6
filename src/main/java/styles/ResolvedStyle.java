package styles;

import matching.MarkupMatcher;

/** A theme's emphasis markup, ready to be drawn with a typeface. */
public final class ResolvedStyle {
    private final MarkupMatcher emphasis;

    ResolvedStyle(MarkupMatcher emphasis) {
        this.emphasis = emphasis;
    }

    /** A rule that draws the emphasised parts with the given typeface. */
    public StyleRule apply(TypefaceStyle style) {
        return StyleRule.builder().matcher(emphasis).style(style);
    }
}
