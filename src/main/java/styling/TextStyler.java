package styling;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melderel.StyledTextBuilder;

import styles.StyleRule;

/**
 * Sets texts whose marked parts are drawn by style rules. withRule returns a styler with that rule
 * added; the shared instance itself keeps no rules.
 */
public final class TextStyler {
    private static final TextStyler INSTANCE = new TextStyler(new ArrayList<>());

    private final List<StyleRule> rules;

    private TextStyler(List<StyleRule> rules) {
        this.rules = rules;
    }

    public static TextStyler getInstance() {
        return INSTANCE;
    }

    public TextStyler withRule(StyleRule rule) {
        List<StyleRule> newRules = new ArrayList<>(rules);
        newRules.add(rule);
        return new TextStyler(newRules);
    }

    public CharSequence style(CharSequence text) {
        StyledTextBuilder builder = StyledTextBuilder.of(text);
        for (StyleRule rule : rules) {
            builder.addStyle(rule.toStyle());
        }
        return builder.build();
    }

    public void setText(CharSequence text, TextView textView) {
        textView.setText(style(text));
    }
}
