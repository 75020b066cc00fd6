package patterns;

import matching.MarkupMatcher;

/**
 * The markup a span rule looks for.
 */
public final class SpanMatchers {

    private SpanMatchers() {
    }

    /**
     * The emphasis markup of the translated texts ("[b]" ... "[/b]").
     */
    public static MarkupMatcher defaultMatcher() {
        return MarkupMatcher.create();
    }
}
