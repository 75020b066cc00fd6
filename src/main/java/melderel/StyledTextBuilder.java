/*
 * Turns text containing tag-delimited parts into a Spannable in which each part takes its Style's
 * typeface, color and size scale, with the tags removed. build finds every match of each style's
 * tags and sorts the matches by position. It then appends plain stretches under the default
 * style's span and tagged stretches, without their tags, under the matching style's span. Spans
 * apply their style to the paint at both draw and measure time. A Style made by create copies
 * unset values from the first paint it meets.
 */
package melderel;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger2;

public class StyledTextBuilder {
    public static class Style {
        /**
         * DEFAULT works as the marker for unset, and captureFrom replaces it with the paint's
         * typeface.
         */
        private Typeface typeface = Typeface.DEFAULT;
        private boolean inheritColor = true;
        // 1 means no color set
        private int color = 1;
        private float scale = 1;
        /**
         * Only styles made by create capture from the paint; styles made by of keep their own
         * values.
         */
        private boolean captureEnabled;
        private boolean captured;

        private CharSequence startTag, endTag;

        public static Style of(CharSequence startTag, CharSequence endTag) {
            return new Style(startTag, endTag);
        }
        public static Style create() {
            return new Style();
        }

        /**
         * Fills only the fields still at their unset markers. Setting captured makes the first
         * paint's values stick for every span sharing this Style.
         */
        void captureFrom(Paint paint) {
            if (typeface == Typeface.DEFAULT) {
                typeface = paint.getTypeface();
            }
            if (this.color == 1 && inheritColor) {
                color = paint.getColor();
            }
            captured = true;
        }

        private Style() {
            captureEnabled = true;
            captured = false;
        }

        private Style(CharSequence startTag, CharSequence endTag) {
            this.startTag = startTag;
            this.endTag = endTag;
        }

        StyleSpan2 toSpan() {
            return new StyleSpan2(this);
        }

        public Style setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }
    }

    /**
     * An empty family name is passed, and both draw and measure go through applyStyle, so sizes
     * match what is drawn.
     */
    static private class StyleSpan2 extends TypefaceSpan {
        private final Style style;

        StyleSpan2(Style style) {
            super("");
            this.style = style;
        }

        private void applyStyle(Paint paint) {
            if (style.captureEnabled && !style.captured) {
                style.captureFrom(paint);
            }
            paint.setTypeface(style.typeface);
            if (style.color != 1) {
                paint.setColor(style.color);
            }
            if (style.scale != 1) {
                // Scales relative to the paint's current size, so a scale of 1.5 turns 20 into 30.
                paint.setTextSize(paint.getTextSize() * style.scale);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            applyStyle(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyStyle(paint);
        }
    }

    private class Range {
        private final Style style;
        private final int start, end;

        Range(Style style, int start, int end) {
            this.style = style;
            this.start = start;
            this.end = end;
        }
    }

    private final List<Style> styles = new ArrayList<>();
    private boolean hasCustomStyle = false;
    private Style defaultStyle;
    private final CharSequence text;
    private SpannableStringBuilder spannable;

    private StyledTextBuilder(CharSequence text) {
        this.text = text;
    }

    /**
     * The span covers exactly the appended text, and exclusive ends keep it from growing onto text
     * appended later.
     */
    private void appendSpan(CharSequence text, StyleSpan2 span) {
        int s = spannable.length();
        spannable.append(text);
        int e = spannable.length();
        spannable.setSpan(span, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static StyledTextBuilder of(CharSequence text) {
        return new StyledTextBuilder(text);
    }

    public StyledTextBuilder addStyle(Style style) {
        styles.add(style);
        // Becomes true once any added style carries a color.
        hasCustomStyle |= style.color != 1;
        return this;
    }

    public StyledTextBuilder setDefaultStyle(Style style) {
        defaultStyle = style;
        return this;
    }

    public CharSequence build() {
        if (text == null) {
            Logger2.w("Input was null");
            return null;
        }
        if (defaultStyle == null) {
            defaultStyle = Style.create();
        }
        // Without inheritColor the default style never copies a color, so each paint keeps its own
        // color instead of freezing the first paint's color.
        if (!hasCustomStyle) {
            defaultStyle.inheritColor = false;
        }
        spannable = new SpannableStringBuilder();
        List<Range> ranges = new ArrayList<>();
        for (Style style: styles) {
            // Tags are quoted in the pattern, so characters such as '*' or '(' match literally.
            // '.' does not match line breaks, so a tagged part cannot span lines.
            String pattern = String.format("%s(.*?)%s",
                    Pattern.quote(String.valueOf(style.startTag)),
                    Pattern.quote(String.valueOf(style.endTag)));
            // With tags "**" and "**", the text "a **b** c" matches from 2 to 7, and the tags are
            // trimmed later so only "b" is styled.
            Matcher matcher = Pattern.compile(pattern).matcher(text);
            while (matcher.find()) {
                // groupCount is 1 here, so only group 0 is recorded: the whole match including
                // both tags.
                for (int i = 0; i < matcher.groupCount(); i++) {
                    int s = matcher.start(i), e = matcher.end(i);
                    ranges.add(new Range(style, s, e));
                }
            }
        }
        // Collections.sort is stable, so ranges with the same start keep the order of their
        // styles.
        Collections.sort(ranges, new Comparator<Range>() {
            @Override
            public int compare(Range r1, Range r2) {
                return r1.start < r2.start ? -1 : r1.start > r2.start ? 1 : 0;
            }
        });
        int range = 0;
        for (Range subRange: ranges) {
            // The plain stretch before a match is empty when two matches touch or the text starts
            // with a tag.
            appendSpan(text.subSequence(range, subRange.start), defaultStyle.toSpan());
            int start = subRange.start;
            range = subRange.end;
            // text between the tags, without the tags themselves
            appendSpan(text.subSequence(
                    start + subRange.style.startTag.length(),
                    range - subRange.style.endTag.length()),
                subRange.style.toSpan());
        }
        // Appends the text after the last match, or the whole text when nothing matched.
        appendSpan(text.subSequence(range, text.length()), defaultStyle.toSpan());
        return spannable;
    }
}
