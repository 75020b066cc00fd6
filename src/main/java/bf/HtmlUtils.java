package bf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prepares HTML snippets from the backends for the app's own simple tag matching.
 */
public final class HtmlUtils {

    private static final Pattern REMOVED = Pattern.compile(
            "<!--.*?-->|<(script|style)\\b[^>]*>.*?</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);");

    private HtmlUtils() {
    }

    /**
     * Removes comments, scripts and style sheets and decodes the character entities that stand
     * for text (a non-breaking space stays U+00A0). Entities for '<' and '>' stay encoded so they
     * are never read as tags. Null gives an empty string.
     */
    public static String sanitize(String html) {
        if (html == null) {
            return "";
        }
        String result = REMOVED.matcher(html).replaceAll("");
        result = result.replace("&nbsp;", "\u00A0")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&#39;", "'");
        Matcher matcher = NUMERIC_ENTITY.matcher(result);
        StringBuffer decoded = new StringBuffer();
        while (matcher.find()) {
            String code = matcher.group(1);
            int codePoint = code.startsWith("x")
                    ? Integer.parseInt(code.substring(1), 16)
                    : Integer.parseInt(code);
            String replacement = (codePoint == '<' || codePoint == '>')
                    ? matcher.group()
                    : new String(Character.toChars(codePoint));
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(decoded);
        // &amp; last, so "&amp;nbsp;" stays the literal text "&nbsp;".
        return decoded.toString().replace("&amp;", "&");
    }
}
