/*
 * Turns a product HTML snippet into an ordered list of typed text elements, then renders them as
 * views. The constructor sanitizes the HTML and pulls out each h4, strong, p or li block with a
 * regex. It renders each block's inner markup to styled text through a SpanFormatter and keeps the
 * non-empty results in document order. insertIntoContainer builds one styled TextView per element,
 * and insertIntoTextView joins all elements into one string. Instances come only from the two
 * parse factories.
 */
package dk.elvotec.cphairport.model.parking;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import bf.HtmlUtils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.TypefaceCache;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.idp.UrlActionHandler;

import logging.Logger2;

import formatting.SpanFormatter;

import kotlin.Unit;

import spans.MatchRule;

import spans.SpanStyles;
import spans.SpanRule;
import spans.TextCleaner;

public class ParkingProductDescription {
	private final List<Element> elements;

	private ParkingProductDescription(Context context, String html) {
		html = HtmlUtils.sanitize(html);
		// Unwrapping paragraphs that hold only bold text lets the regex below see a strong block,
		// so "<p><strong>Info</strong></p>" becomes a HEADER2 element instead of a PARAGRAPH.
		html = html.replaceAll("<p><strong>", "<strong>").replaceAll("</strong></p>", "</strong>");
		// Links become clickable spans in the action color and bold typeface, and they open their
		// URI through UrlActionHandler with this context. The later rules strip the other tags and
		// set strong and emphasis text in bold.
		SpanFormatter renderer = SpanFormatter.builder()
				.addRule(SpanRule.link().onClick(uri -> {
					UrlActionHandler.getInstance().openUrl(context, uri.toString());
					return Unit.INSTANCE;
				}).match(MatchRule.anchor()).style(SpanStyles.color(ContextCompat.getColor(context, R.color.cph_blue_action))).style(SpanStyles.typeface(TypefaceCache.getBold(context))))
				.addRule(SpanRule.strip().match(MatchRule.regex("<.*?>", 0)).replaceWith(TextCleaner.collapse()))
				.addRule(SpanRule.strip().match(MatchRule.strong()).match(MatchRule.emphasis()).style(SpanStyles.typeface(TypefaceCache.getBold(context))));
		elements = new ArrayList<>();
		// Non-greedy matching ends each block at its first matching closing tag, so inner markup
		// such as anchors stays in group 2 for the renderer. Without DOTALL, a block whose content
		// spans a line break is not matched.
		Matcher matcher = Pattern.compile("<(h4|strong|p|li).*?>(.*?)</(\\1)>").matcher(html);
		while (matcher.find()) {
			String startTag = matcher.group(1);
			String endTag = matcher.group(3);
			String tagContent = matcher.group(2);
			if (startTag == null || tagContent == null || endTag == null) continue;

			if (!startTag.equals(endTag)) {
				Logger2.warn("Opening and closing tags did not match: %s, %s", startTag, endTag);
			}

			// Non-breaking spaces become plain spaces before trimming, so a block holding only
			// such spaces renders empty and is dropped below.
			CharSequence parsed = renderer.render(tagContent.replaceAll("\u00A0", " ").trim());
			if (parsed.length() <= 0) continue;

			Element element;
			switch (startTag) {
				case "h4":
					element = new Header(parsed);
					break;
				case "strong":
					element = new Header2(parsed);
					break;
				case "p":
					element = new Paragraph(parsed);
					break;
				case "li":
					element = new ParkingProductDescription.Bullet(parsed);
					break;
				default:
					continue;
			}
			elements.add(element);
		}
	}

	static ParkingProductDescription parse(Context context, ParkingContent.ParkingProduct product) {
		// The headline is appended after the resume as an h4, so it becomes the last element, a
		// HEADER1.
		return new ParkingProductDescription(context, String.format("%s<h4>%s</h4>", product.getResume(), product.getHeadline()));
	}

	static ParkingProductDescription parse(Context context, String html) {
		return new ParkingProductDescription(context, html);
	}

	/**
	 * Each view is inserted at the child count minus sideMargins, so the last sideMargins children
	 * of the container stay at the end. Because that offset from the end stays fixed, elements
	 * keep their order. inverseColor selects the white text styles.
	 */
	public void insertIntoContainer(LinearLayout container, int sideMargins, boolean inverseColor) {
		Context context = container.getContext();
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// The dp sizes become pixels for the current density: at density 2.0, 16 dp is 32 px and 8
		// dp is 16 px.
		int large = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
		int medium = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
		int small = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

		int headerStyle = inverseColor ? R.style.Text_Regular_White_Large : R.style.Text_Regular_Primary_Large;
		int header2Style = inverseColor ? R.style.Text_Bold_White_Medium : R.style.Text_Bold_Primary_Medium;
		int paragraphStyle = inverseColor ? R.style.Text_Regular_White_Medium : R.style.Text_Regular_Primary_Medium;

		for (Element element : elements) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			CharSequence text = element.text;
			int textStyle;
			switch (element.type) {
				case HEADER1:
					textStyle = headerStyle;
					params.topMargin = large;
					break;
				case HEADER2:
					textStyle = header2Style;
					params.topMargin = medium;
					break;
				case BULLET:
					textStyle = paragraphStyle;
					params.topMargin = small;
					// The bullet character is added only here; insertIntoTextView joins bullet
					// text without it.
					text = String.format("\u2022 %s", text);
					break;
				case PARAGRAPH:
					textStyle = paragraphStyle;
					params.topMargin = medium;
					break;
				default:
					throw new IllegalStateException("Unexpected value: " + element.type);
			}

			TextView view = new AppCompatTextView(context);
			// Lets the link spans from the renderer respond to taps.
			view.setMovementMethod(LinkMovementMethod.getInstance());
			TextViewCompat.setTextAppearance(view, textStyle);
			view.setText(text);

			container.addView(view, container.getChildCount() - sideMargins, params);
		}
	}

    /**
     * Joins the element texts with newlines. StringBuilder.toString yields a plain String, so link
     * and bold spans are not carried into the TextView.
     */
    public void insertIntoTextView(TextView textView) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0)
                builder.append("\n");
            Element element = elements.get(i);
            builder.append(element.text);
        }

        textView.setText(builder.toString());
    }

	public enum Type {
		HEADER1, HEADER2, PARAGRAPH, BULLET
	}

	/**
	 * The private constructor means only the nested subclasses create elements, and each fixes the
	 * Type that insertIntoContainer switches on.
	 */
	public static abstract class Element {
		public final CharSequence text;
		public final Type type;

		private Element(CharSequence text, Type type) {
			this.text = text;
			this.type = type;
		}
	}

	static class Bullet extends Element {
		private Bullet(CharSequence text) {
			super(text, Type.BULLET);
		}
	}

	static class Header extends Element {
		private Header(CharSequence text) {
			super(text, Type.HEADER1);
		}
	}

	static class Header2 extends Element {
		private Header2(CharSequence text) {
			super(text, Type.HEADER2);
		}
	}

	static class Paragraph extends Element {
		private Paragraph(CharSequence text) {
			super(text, Type.PARAGRAPH);
		}
	}
}
