/*
 * Part of the stand-in server (not the real search service): the subset of the Solr/Lucene query
 * syntax the app's search requests use, parsed and matched against JSON documents. Supported:
 * field:value, field:"phrase", field:pre* (prefix), field:* (exists), field:(a b) and
 * field:(a OR b) / (a AND b), ranges [a TO b] and {a TO b} over numbers, ISO date-times and date
 * math (NOW, NOW-1DAY, NOW+2HOUR, NOW/DAY), *:*, AND / OR / NOT / + / -, parentheses, unfielded
 * terms over the handler's default fields, and a leading {!tag=..} / {!key=.. ex=..} /
 * {!parent which=..} local-params block.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SolrQuery {

    /** A malformed query; the handler answers it with Solr's 400 error body. */
    static final class SyntaxError extends RuntimeException {
        SyntaxError(String message) {
            super(message);
        }
    }

    /** One matcher over a document: the score is 0 when the document does not match. */
    interface Node {
        double score(JsonObject doc);
    }

    private static final Pattern LOCAL_PARAMS = Pattern.compile("^\\s*\\{!([^}]*)\\}(.*)$", Pattern.DOTALL);
    private static final Pattern DATE_MATH = Pattern.compile("NOW((?:[+-]\\d+[A-Z]+|/[A-Z]+)*)");
    private static final Pattern DATE_MATH_STEP = Pattern.compile("([+-])(\\d+)([A-Z]+)|/([A-Z]+)");

    /** Local params of a query ({!tag=Brand} → tag=Brand; a bare word is the type, key "type"). */
    final Map<String, String> localParams;
    final Node node;

    private SolrQuery(Map<String, String> localParams, Node node) {
        this.localParams = localParams;
        this.node = node;
    }

    boolean matches(JsonObject doc) {
        return node.score(doc) > 0;
    }

    /**
     * Parses q or one fq. defaultFields are searched by unfielded terms; children gives the child
     * documents of a parent for {!parent which=...}.
     */
    static SolrQuery parse(String text, List<String> defaultFields, ChildLookup children) {
        return parse(text, defaultFields, children, false);
    }

    /** prefixTerms: unfielded words also match as word prefixes (fields indexed with edge n-grams). */
    static SolrQuery parse(String text, List<String> defaultFields, ChildLookup children, boolean prefixTerms) {
        Map<String, String> params = new HashMap<>();
        String body = text == null ? "" : text;
        Matcher m = LOCAL_PARAMS.matcher(body);
        if (m.matches()) {
            // Local params are split on whitespace, so a quoted value that contains spaces is
            // broken into parts here, whereas Solr keeps a quoted local-param value whole.
            for (String part : m.group(1).trim().split("\\s+")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    params.put(part.substring(0, eq), unquote(part.substring(eq + 1)));
                } else if (!part.isEmpty()) {
                    params.put("type", part);
                }
            }
            body = m.group(2);
        }
        Node node;
        if ("parent".equals(params.get("type"))) {
            Node which = new Parser(params.getOrDefault("which", "*:*"), defaultFields, false).parseAll();
            Node child = body.trim().isEmpty() ? doc -> 1 : new Parser(body, defaultFields, prefixTerms).parseAll();
            node = doc -> {
                if (which.score(doc) <= 0) {
                    return 0;
                }
                for (JsonObject c : children.children(doc)) {
                    if (child.score(c) > 0) {
                        return 1;
                    }
                }
                return 0;
            };
        } else {
            node = body.trim().isEmpty() ? doc -> 0 : new Parser(body, defaultFields, prefixTerms).parseAll();
        }
        return new SolrQuery(params, node);
    }

    /** The child documents of a document (empty when it has none). */
    interface ChildLookup {
        List<JsonObject> children(JsonObject doc);
    }

    private static String unquote(String s) {
        return s.length() >= 2 && (s.startsWith("\"") || s.startsWith("'")) ? s.substring(1, s.length() - 1) : s;
    }

    // ---- parser ----

    private enum Occur { MUST, SHOULD, MUST_NOT }

    private static final class Clause {
        Occur occur;
        final Node node;

        Clause(Occur occur, Node node) {
            this.occur = occur;
            this.node = node;
        }
    }

    private static final class Parser {
        private final String s;
        private final List<String> defaultFields;
        private final boolean prefixTerms;
        private int pos;

        Parser(String s, List<String> defaultFields, boolean prefixTerms) {
            this.s = s;
            this.defaultFields = defaultFields;
            this.prefixTerms = prefixTerms;
        }

        Node parseAll() {
            Node n = parseBoolean();
            skipSpace();
            if (pos < s.length()) {
                throw new SyntaxError("Cannot parse '" + s + "': unexpected '" + s.charAt(pos) + "' at " + pos);
            }
            return n;
        }

        /** A sequence of clauses up to ')' or the end, combined like Lucene's classic parser. */
        private Node parseBoolean() {
            List<Clause> clauses = new ArrayList<>();
            String pendingConjunction = null;
            while (true) {
                skipSpace();
                if (pos >= s.length() || s.charAt(pos) == ')') {
                    break;
                }
                if (word("AND") || s.startsWith("&&", pos)) {
                    pos += s.startsWith("&&", pos) ? 2 : 3;
                    pendingConjunction = "AND";
                    continue;
                }
                if (word("OR") || s.startsWith("||", pos)) {
                    pos += 2;
                    pendingConjunction = "OR";
                    continue;
                }
                Occur occur = null;
                if (word("NOT")) {
                    pos += 3;
                    occur = Occur.MUST_NOT;
                } else if (s.charAt(pos) == '-' || s.charAt(pos) == '!') {
                    pos++;
                    occur = Occur.MUST_NOT;
                } else if (s.charAt(pos) == '+') {
                    pos++;
                    occur = Occur.MUST;
                }
                skipSpace();
                Node node = parseClause();
                if ("AND".equals(pendingConjunction)) {
                    if (!clauses.isEmpty() && clauses.get(clauses.size() - 1).occur == Occur.SHOULD) {
                        clauses.get(clauses.size() - 1).occur = Occur.MUST;
                    }
                    if (occur == null) {
                        occur = Occur.MUST;
                    }
                }
                clauses.add(new Clause(occur == null ? Occur.SHOULD : occur, node));
                pendingConjunction = null;
            }
            if (clauses.size() == 1 && clauses.get(0).occur != Occur.MUST_NOT) {
                return clauses.get(0).node;
            }
            return doc -> {
                double score = 0;
                boolean anyShould = false;
                boolean shouldMatched = false;
                boolean anyMust = false;
                for (Clause c : clauses) {
                    double sc = c.node.score(doc);
                    switch (c.occur) {
                        case MUST:
                            anyMust = true;
                            if (sc <= 0) {
                                return 0;
                            }
                            score += sc;
                            break;
                        case MUST_NOT:
                            if (sc > 0) {
                                return 0;
                            }
                            break;
                        default:
                            anyShould = true;
                            if (sc > 0) {
                                shouldMatched = true;
                                score += sc;
                            }
                    }
                }
                if (anyShould && !anyMust && !shouldMatched) {
                    return 0;
                }
                // A purely negative query matches everything it does not exclude.
                return Math.max(score, 0.5);
            };
        }

        private Node parseClause() {
            skipSpace();
            if (pos >= s.length()) {
                throw new SyntaxError("Cannot parse '" + s + "': unexpected end");
            }
            if (s.charAt(pos) == '(') {
                pos++;
                Node inner = parseBoolean();
                expect(')');
                return inner;
            }
            // field:value or a bare term
            int fieldEnd = fieldEnd();
            if (fieldEnd > pos && fieldEnd < s.length() && s.charAt(fieldEnd) == ':') {
                String field = s.substring(pos, fieldEnd);
                pos = fieldEnd + 1;
                return parseValue(field);
            }
            return parseValue(null);
        }

        /** End of a field name starting at pos (letters, digits, _ . * ), or pos when none. */
        private int fieldEnd() {
            int i = pos;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_'
                    || s.charAt(i) == '.' || s.charAt(i) == '*')) {
                i++;
            }
            return i;
        }

        private Node parseValue(String field) {
            skipSpace();
            if (pos >= s.length()) {
                throw new SyntaxError("Cannot parse '" + s + "': missing value for " + field);
            }
            char c = s.charAt(pos);
            if (c == '(') {
                pos++;
                Node group = parseValueGroup(field);
                expect(')');
                return group;
            }
            if (c == '[' || c == '{') {
                return parseRange(field);
            }
            String value;
            boolean phrase = false;
            if (c == '"') {
                // The phrase ends at the next double quote even when a backslash comes before it;
                // Lucene's classic parser lets \" escape a quote inside a phrase.
                int end = s.indexOf('"', pos + 1);
                if (end < 0) {
                    throw new SyntaxError("Cannot parse '" + s + "': unterminated phrase");
                }
                value = s.substring(pos + 1, end);
                pos = end + 1;
                phrase = true;
            } else {
                int start = pos;
                // A ^boost or ~fuzzy/proximity suffix stays part of the term text here instead of
                // being read as an operator, as Lucene's classic parser would read it.
                while (pos < s.length() && !Character.isWhitespace(s.charAt(pos)) && s.charAt(pos) != ')') {
                    if (s.charAt(pos) == '\\' && pos + 1 < s.length()) {
                        pos++;
                    }
                    pos++;
                }
                value = s.substring(start, pos).replaceAll("\\\\(.)", "$1");
            }
            return term(field, value, phrase);
        }

        /** field:(a b), field:(a OR b), field:(a AND b): the values joined like a boolean query. */
        private Node parseValueGroup(String field) {
            List<Clause> clauses = new ArrayList<>();
            String pendingConjunction = null;
            while (true) {
                skipSpace();
                if (pos >= s.length() || s.charAt(pos) == ')') {
                    break;
                }
                if (word("AND")) {
                    pos += 3;
                    pendingConjunction = "AND";
                    continue;
                }
                if (word("OR")) {
                    pos += 2;
                    pendingConjunction = "OR";
                    continue;
                }
                Occur occur = Occur.SHOULD;
                if (s.charAt(pos) == '-') {
                    pos++;
                    occur = Occur.MUST_NOT;
                }
                Node node = parseValue(field);
                if ("AND".equals(pendingConjunction)) {
                    if (!clauses.isEmpty() && clauses.get(clauses.size() - 1).occur == Occur.SHOULD) {
                        clauses.get(clauses.size() - 1).occur = Occur.MUST;
                    }
                    if (occur == Occur.SHOULD) {
                        occur = Occur.MUST;
                    }
                }
                clauses.add(new Clause(occur, node));
                pendingConjunction = null;
            }
            return doc -> {
                double score = 0;
                boolean anyMust = false;
                boolean anyShould = false;
                boolean shouldMatched = false;
                for (Clause c : clauses) {
                    double sc = c.node.score(doc);
                    if (c.occur == Occur.MUST_NOT) {
                        if (sc > 0) {
                            return 0;
                        }
                    } else if (c.occur == Occur.MUST) {
                        anyMust = true;
                        if (sc <= 0) {
                            return 0;
                        }
                        score += sc;
                    } else {
                        anyShould = true;
                        if (sc > 0) {
                            shouldMatched = true;
                            score += sc;
                        }
                    }
                }
                return anyShould && !anyMust && !shouldMatched ? 0 : Math.max(score, 0.5);
            };
        }

        private Node parseRange(String field) {
            boolean lowerInclusive = s.charAt(pos) == '[';
            int end = pos + 1;
            while (end < s.length() && s.charAt(end) != ']' && s.charAt(end) != '}') {
                end++;
            }
            if (end >= s.length()) {
                throw new SyntaxError("Cannot parse '" + s + "': unterminated range");
            }
            boolean upperInclusive = s.charAt(end) == ']';
            String inner = s.substring(pos + 1, end).trim();
            pos = end + 1;
            String[] bounds = inner.split("\\s+TO\\s+");
            if (bounds.length != 2) {
                throw new SyntaxError("Cannot parse '" + s + "': range needs 'a TO b'");
            }
            String from = unquote(bounds[0].trim());
            String to = unquote(bounds[1].trim());
            return doc -> {
                for (JsonElement v : values(doc, field)) {
                    if (inRange(v, from, lowerInclusive, to, upperInclusive)) {
                        return 1;
                    }
                }
                return 0;
            };
        }

        private Node term(String field, String value, boolean phrase) {
            if (field != null && field.equals("*") && value.equals("*")) {
                return doc -> 1;
            }
            if (field == null) {
                // Unfielded: any of the handler's default fields.
                List<String> fields = defaultFields;
                String word = prefixTerms && !phrase && !value.endsWith("*") ? value + "*" : value;
                return doc -> {
                    double best = 0;
                    for (String f : fields) {
                        for (JsonElement v : values(doc, f)) {
                            best = Math.max(best, Math.max(matchValue(v, value, phrase), matchValue(v, word, phrase)));
                        }
                    }
                    return best;
                };
            }
            if (value.equals("*")) {
                return doc -> values(doc, field).isEmpty() ? 0 : 1;
            }
            return doc -> {
                double best = 0;
                for (JsonElement v : values(doc, field)) {
                    best = Math.max(best, matchValue(v, value, phrase));
                }
                return best;
            };
        }

        private boolean word(String w) {
            return s.startsWith(w, pos) && (pos + w.length() >= s.length()
                    || Character.isWhitespace(s.charAt(pos + w.length())) || s.charAt(pos + w.length()) == '(');
        }

        private void expect(char c) {
            skipSpace();
            if (pos >= s.length() || s.charAt(pos) != c) {
                throw new SyntaxError("Cannot parse '" + s + "': expected '" + c + "' at " + pos);
            }
            pos++;
        }

        private void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }
    }

    // ---- matching ----

    /** The values of a field: an array's elements, a single value, or nothing. */
    static List<JsonElement> values(JsonObject doc, String field) {
        List<JsonElement> list = new ArrayList<>();
        JsonElement e = doc.get(field);
        if (e == null || e.isJsonNull()) {
            return list;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull()) {
                    list.add(x);
                }
            }
        } else {
            list.add(e);
        }
        return list;
    }

    /**
     * 2 for an exact (case-insensitive) match, 1 for a match of words (or word prefixes with a
     * trailing *), 0 for none. Numbers and booleans compare by value.
     */
    static double matchValue(JsonElement docValue, String value, boolean phrase) {
        // Scores are fixed steps (2, 1.5, 1, 0), unlike Solr, whose relevance scores are computed
        // from term statistics; only the order among these steps is modelled.
        if (!docValue.isJsonPrimitive()) {
            return 0;
        }
        JsonPrimitive p = docValue.getAsJsonPrimitive();
        if (p.isNumber()) {
            Double d = number(value);
            return d != null && d == p.getAsDouble() ? 2 : 0;
        }
        String text = p.getAsString();
        if (text.equalsIgnoreCase(value)) {
            return 2;
        }
        String[] docWords = words(text);
        // Only a trailing * acts as a wildcard; a ? or an inner * is not treated as one, whereas
        // Lucene's wildcard syntax allows both anywhere in a term.
        if (!phrase && value.endsWith("*") && value.length() > 1) {
            String prefix = value.substring(0, value.length() - 1).toLowerCase(Locale.ROOT);
            if (text.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                return 1.5;
            }
            String[] prefixWords = words(prefix);
            for (int i = 0; prefixWords.length > 0 && i + prefixWords.length <= docWords.length; i++) {
                boolean all = true;
                for (int j = 0; j < prefixWords.length && all; j++) {
                    String w = docWords[i + j];
                    all = j < prefixWords.length - 1 ? w.equals(prefixWords[j]) : w.startsWith(prefixWords[j]);
                }
                if (all) {
                    return 1;
                }
            }
            return 0;
        }
        String[] valueWords = words(value);
        if (valueWords.length == 0) {
            return 0;
        }
        String joined = " " + String.join(" ", docWords) + " ";
        return joined.contains(" " + String.join(" ", valueWords) + " ") ? 1 : 0;
    }

    private static String[] words(String text) {
        String t = text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        return t.isEmpty() ? new String[0] : t.split(" ");
    }

    private static boolean inRange(JsonElement docValue, String from, boolean fromInclusive, String to, boolean toInclusive) {
        if (!docValue.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = docValue.getAsJsonPrimitive();
        int lower;
        int upper;
        if (p.isNumber() || number(p.getAsString()) != null) {
            double v = p.isNumber() ? p.getAsDouble() : number(p.getAsString());
            lower = from.equals("*") ? 1 : compareNumber(v, from);
            upper = to.equals("*") ? -1 : compareNumber(v, to);
        } else {
            Instant v = instant(p.getAsString());
            if (v != null) {
                lower = from.equals("*") ? 1 : v.compareTo(dateBound(from));
                upper = to.equals("*") ? -1 : v.compareTo(dateBound(to));
            } else {
                lower = from.equals("*") ? 1 : p.getAsString().compareTo(from);
                upper = to.equals("*") ? -1 : p.getAsString().compareTo(to);
            }
        }
        return (fromInclusive ? lower >= 0 : lower > 0) && (toInclusive ? upper <= 0 : upper < 0);
    }

    private static int compareNumber(double v, String bound) {
        Double b = number(bound);
        if (b == null) {
            throw new SyntaxError("Invalid number: " + bound);
        }
        return Double.compare(v, b);
    }

    static Double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Instant instant(String s) {
        if (s.length() < 10 || !Character.isDigit(s.charAt(0))) {
            return null;
        }
        try {
            return ZonedDateTime.parse(s).toInstant();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** An ISO date-time or Solr date math: NOW, NOW-1DAY, NOW+2HOURS, NOW/DAY, ... (UTC). */
    static Instant dateBound(String bound) {
        Matcher m = DATE_MATH.matcher(bound);
        if (m.matches()) {
            ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC);
            Matcher step = DATE_MATH_STEP.matcher(m.group(1));
            while (step.find()) {
                if (step.group(4) != null) {
                    t = t.truncatedTo(unit(step.group(4)));
                } else {
                    long n = Long.parseLong(step.group(2));
                    t = t.plus(step.group(1).equals("-") ? -n : n, unit(step.group(3)));
                }
            }
            return t.toInstant();
        }
        // Date math is recognised only after NOW. A literal date followed by math, such as a
        // trailing /DAY or +1DAY, fails ISO parsing and raises a SyntaxError, although Solr
        // accepts math after a literal date.
        Instant i = instant(bound);
        if (i == null) {
            throw new SyntaxError("Invalid Date String: '" + bound + "'");
        }
        return i;
    }

    private static ChronoUnit unit(String name) {
        switch (name.replaceAll("S$", "")) {
            case "YEAR": return ChronoUnit.YEARS;
            case "MONTH": return ChronoUnit.MONTHS;
            case "DAY": case "DATE": return ChronoUnit.DAYS;
            case "HOUR": return ChronoUnit.HOURS;
            case "MINUTE": return ChronoUnit.MINUTES;
            case "SECOND": return ChronoUnit.SECONDS;
            // Millisecond units (MILLI, MILLISECOND and their plurals), which Solr's date math
            // accepts, fall through to this error.
            default: throw new SyntaxError("Invalid date math unit: " + name);
        }
    }

    /** Text of a field value for sorting, grouping and facets. */
    static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray array(List<JsonObject> docs) {
        JsonArray a = new JsonArray();
        docs.forEach(a::add);
        return a;
    }
}
