package formatting;

import android.widget.TextView;

import styles.StyleRule;

import styling.TextStyler;

/**
 * Restyles the text a TextView already shows (for example from its layout) by style rules:
 * create().format(rule).into(textView).
 */
public final class TextFormatter {
    private TextStyler styler = TextStyler.getInstance();

    private TextFormatter() {
    }

    public static TextFormatter create() {
        return new TextFormatter();
    }

    public TextFormatter format(StyleRule rule) {
        styler = styler.withRule(rule);
        return this;
    }

    public void into(TextView textView) {
        styler.setText(textView.getText(), textView);
    }
}
