package spans;

/**
 * What a cleaning rule puts in place of each match.
 */
public abstract class TextCleaner {

    public abstract CharSequence clean(CharSequence match);

    /** Removes the match. */
    public static TextCleaner collapse() {
        return new TextCleaner() {
            @Override
            public CharSequence clean(CharSequence match) {
                return "";
            }
        };
    }
}
