package spans;

import java.util.regex.Pattern;

/**
 * What a span rule looks for: a regular expression, the group that holds the text to keep (0 is
 * the whole match) and, for links, the group that holds the link target.
 */
public final class MatchRule {

    final Pattern pattern;
    final int contentGroup;
    final int uriGroup;

    private MatchRule(Pattern pattern, int contentGroup, int uriGroup) {
        this.pattern = pattern;
        this.contentGroup = contentGroup;
        this.uriGroup = uriGroup;
    }

    /** Any match of the expression, kept as it is. */
    public static MatchRule regex(String regex, int flags) {
        return new MatchRule(Pattern.compile(regex, flags), 0, -1);
    }

    /** An HTML anchor; its text is kept and its href is the link target. */
    public static MatchRule anchor() {
        return new MatchRule(Pattern.compile("<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>",
                Pattern.CASE_INSENSITIVE), 2, 1);
    }

    /** HTML strong text; the tags are removed. */
    public static MatchRule strong() {
        return new MatchRule(Pattern.compile("<(strong|b)>(.*?)</\\1>", Pattern.CASE_INSENSITIVE), 2, -1);
    }

    /** HTML emphasised text; the tags are removed. */
    public static MatchRule emphasis() {
        return new MatchRule(Pattern.compile("<(em|i)>(.*?)</\\1>", Pattern.CASE_INSENSITIVE), 2, -1);
    }
}
