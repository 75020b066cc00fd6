package spans;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import matching.MarkupMatcher;

import patterns.SpanMatchers;

/**
 * One rule of a SpanFormatter. A pattern rule finds the parts enclosed in its markup, removes the
 * markup and draws the enclosed parts with its styles. A links rule finds the links of the text
 * (web addresses and URL spans), draws them with its styles and hands the tapped link's Uri to its
 * click handler. A rule given {@link MatchRule}s keeps the content group of each match instead
 * (anchors: their text, linked to their href); with a {@link TextCleaner} it replaces the matches.
 */
public final class SpanRule {

    private final boolean links;
    private MarkupMatcher matcher = SpanMatchers.defaultMatcher();
    private final List<SpanStyle> styles = new ArrayList<>();
    private Function1<? super Uri, Unit> clickHandler;
    private final List<MatchRule> matchRules = new ArrayList<>();
    private TextCleaner cleaner;

    private SpanRule(boolean links) {
        this.links = links;
    }

    public static SpanRule pattern() {
        return new SpanRule(false);
    }

    public static SpanRule links() {
        return new SpanRule(true);
    }

    /** A link rule for the given match rules (e.g. {@link MatchRule#anchor()}). */
    public static SpanRule link() {
        return new SpanRule(true);
    }

    /** Removes the markup its match rules find and styles what it enclosed, or cleans the matches. */
    public static SpanRule strip() {
        return new SpanRule(false);
    }

    public SpanRule match(MatchRule rule) {
        matchRules.add(rule);
        return this;
    }

    public SpanRule replaceWith(TextCleaner cleaner) {
        this.cleaner = cleaner;
        return this;
    }

    /** Whether this rule replaces its matches (see {@link #replaceWith}). */
    public boolean cleans() {
        return cleaner != null;
    }

    public SpanRule matcher(MarkupMatcher matcher) {
        this.matcher = matcher;
        return this;
    }

    public SpanRule style(SpanStyle style) {
        styles.add(style);
        return this;
    }

    public SpanRule onClick(Function1<? super Uri, Unit> clickHandler) {
        this.clickHandler = clickHandler;
        return this;
    }

    /**
     * Applies the rule to the text in place. Returns true when it added a clickable part.
     */
    public boolean apply(SpannableStringBuilder text) {
        if (!matchRules.isEmpty()) {
            return applyMatchRules(text);
        }
        return links ? applyLinks(text) : applyPattern(text);
    }

    private boolean applyMatchRules(SpannableStringBuilder text) {
        boolean clickable = false;
        for (MatchRule rule : matchRules) {
            int from = 0;
            Matcher m = rule.pattern.matcher(text);
            while (from <= text.length() && m.find(from)) {
                int start = m.start();
                int matchEnd = m.end();
                CharSequence replacement;
                String target = null;
                if (cleaner != null) {
                    replacement = cleaner.clean(text.subSequence(start, matchEnd));
                } else {
                    replacement = text.subSequence(m.start(rule.contentGroup), m.end(rule.contentGroup));
                    if (links && rule.uriGroup >= 0) {
                        target = m.group(rule.uriGroup);
                    }
                }
                text.replace(start, matchEnd, replacement);
                int end = start + replacement.length();
                if (cleaner == null) {
                    if (target != null) {
                        setLink(text, start, end, Uri.parse(target));
                        clickable = true;
                    } else {
                        setStyles(text, start, end);
                    }
                }
                // An empty match moves on by one, so the scan always ends.
                from = (matchEnd > start) ? end : end + 1;
                m = rule.pattern.matcher(text);
            }
        }
        return clickable;
    }

    private boolean applyPattern(SpannableStringBuilder text) {
        Pattern pattern = Pattern.compile(matcher.openPattern() + "(.*?)" + matcher.closePattern(), Pattern.DOTALL);
        int from = 0;
        Matcher m = pattern.matcher(text);
        while (from <= text.length() && m.find(from)) {
            int start = m.start();
            String enclosed = m.group(1);
            text.replace(start, m.end(), enclosed);
            int end = start + enclosed.length();
            setStyles(text, start, end);
            from = end;
            m = pattern.matcher(text);
        }
        return false;
    }

    private boolean applyLinks(SpannableStringBuilder text) {
        boolean clickable = false;
        for (URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            text.removeSpan(urlSpan);
            setLink(text, start, end, Uri.parse(urlSpan.getURL()));
            clickable = true;
        }
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            if (text.getSpans(m.start(), m.end(), LinkSpan.class).length > 0) {
                continue;
            }
            String url = m.group();
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null) {
                uri = Uri.parse("http://" + url);
            }
            setLink(text, m.start(), m.end(), uri);
            clickable = true;
        }
        return clickable;
    }

    private void setLink(SpannableStringBuilder text, int start, int end, Uri uri) {
        text.setSpan(new LinkSpan(uri), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setStyles(text, start, end);
    }

    private void setStyles(SpannableStringBuilder text, int start, int end) {
        for (SpanStyle style : styles) {
            text.setSpan(style.createSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A tappable link. It leaves colour and underline to the rule's styles.
     */
    private final class LinkSpan extends ClickableSpan {
        private final Uri uri;

        LinkSpan(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void onClick(View widget) {
            if (clickHandler != null) {
                clickHandler.invoke(uri);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
