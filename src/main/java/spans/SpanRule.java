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
 * click handler.
 */
public final class SpanRule {

    private final boolean links;
    private MarkupMatcher matcher = SpanMatchers.defaultMatcher();
    private final List<SpanStyle> styles = new ArrayList<>();
    private Function1<? super Uri, Unit> clickHandler;

    private SpanRule(boolean links) {
        this.links = links;
    }

    public static SpanRule pattern() {
        return new SpanRule(false);
    }

    public static SpanRule links() {
        return new SpanRule(true);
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
        return links ? applyLinks(text) : applyPattern(text);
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
