package styles;

import themes.Themes;

/** Resolves a theme's markup into styles that can be applied to texts. */
public final class StyleProvider {
    private static final StyleProvider INSTANCE = new StyleProvider();

    private StyleProvider() {
    }

    public static StyleProvider get() {
        return INSTANCE;
    }

    public ResolvedStyle resolve(Themes theme) {
        return new ResolvedStyle(theme.getEmphasis());
    }
}
