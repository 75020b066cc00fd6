package matching;

import java.util.regex.Pattern;

/**
 * The markup that marks a styled part of a translated text: an opening and a closing tag, by
 * default "[b]" and "[/b]" (the bracket markup of the translations, as the "[o]" bullet marker).
 */
public final class MarkupMatcher {
    private final String openTag;
    private final String closeTag;

    private MarkupMatcher(String openTag, String closeTag) {
        this.openTag = openTag;
        this.closeTag = closeTag;
    }

    public static MarkupMatcher create() {
        return of("[b]", "[/b]");
    }

    public static MarkupMatcher of(String openTag, String closeTag) {
        return new MarkupMatcher(openTag, closeTag);
    }

    /** The opening tag as written in the text. */
    public String openTag() {
        return openTag;
    }

    /** The closing tag as written in the text. */
    public String closeTag() {
        return closeTag;
    }

    /** The opening tag as a regular expression that matches it literally. */
    public String openPattern() {
        return Pattern.quote(openTag);
    }

    /** The closing tag as a regular expression that matches it literally. */
    public String closePattern() {
        return Pattern.quote(closeTag);
    }
}
