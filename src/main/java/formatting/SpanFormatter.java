package formatting;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import spans.SpanRule;

/**
 * Sets a text on a TextView with the parts that its span rules match styled; rules apply in the
 * order they were added. create().addRule(rule).applyTo(text, textView).
 */
public final class SpanFormatter {

    private final List<SpanRule> rules = new ArrayList<>();

    private SpanFormatter() {
    }

    public static SpanFormatter create() {
        return new SpanFormatter();
    }

    public static SpanFormatter builder() {
        return create();
    }

    /**
     * The text with the styling rules applied in order, then the cleaning rules.
     */
    public CharSequence render(CharSequence text) {
        SpannableStringBuilder styled = new SpannableStringBuilder(text);
        for (SpanRule rule : rules) {
            if (!rule.cleans()) {
                rule.apply(styled);
            }
        }
        for (SpanRule rule : rules) {
            if (rule.cleans()) {
                rule.apply(styled);
            }
        }
        return styled;
    }

    public SpanFormatter addRule(SpanRule rule) {
        rules.add(rule);
        return this;
    }

    /**
     * Links only react to taps when the view moves through them, so a text with links gets the
     * link movement method.
     */
    public void applyTo(CharSequence text, TextView textView) {
        if (text == null) {
            textView.setText(null);
            return;
        }
        SpannableStringBuilder styled = new SpannableStringBuilder(text);
        boolean clickable = false;
        for (SpanRule rule : rules) {
            clickable |= rule.apply(styled);
        }
        textView.setText(styled);
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
