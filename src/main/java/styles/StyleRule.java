package styles;

import matching.MarkupMatcher;

import melderel.StyledTextBuilder;

/**
 * Which markup to look for (matcher) and how to draw what it encloses (style). The markup tags
 * themselves are removed from the text.
 */
public final class StyleRule {
    private MarkupMatcher matcher = MarkupMatcher.create();
    private TypefaceStyle style;

    private StyleRule() {
    }

    public static StyleRule builder() {
        return new StyleRule();
    }

    public StyleRule matcher(MarkupMatcher matcher) {
        this.matcher = matcher;
        return this;
    }

    public StyleRule style(TypefaceStyle style) {
        this.style = style;
        return this;
    }

    /** The rule as a tagged style of StyledTextBuilder. */
    public StyledTextBuilder.Style toStyle() {
        StyledTextBuilder.Style textStyle = StyledTextBuilder.Style.of(matcher.openTag(), matcher.closeTag());
        if (style != null) {
            textStyle.setTypeface(style.getTypeface());
        }
        return textStyle;
    }
}
