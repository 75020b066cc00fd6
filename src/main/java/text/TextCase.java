package text;

/**
 * Letter-case helpers for display texts.
 */
public final class TextCase {
    private TextCase() {
    }

    /**
     * Upper-cases the first letter of every word; a word starts after whitespace, a hyphen or a
     * slash. "scandinavian airlines" becomes "Scandinavian Airlines".
     */
    public static String capitalizeWords(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(startOfWord ? Character.toTitleCase(c) : c);
            startOfWord = Character.isWhitespace(c) || c == '-' || c == '/';
        }
        return builder.toString();
    }
}
