/*
 * A consent row with a switch, a title, an optional required marker and a body text whose links
 * are styled and clickable. The constructor inflates the layout and reads the title and text from
 * attributes, each with an optional translation key. It then applies the initial required and
 * checked state. Switch changes flow into checkedSubject. Link clicks, and body clicks while a uri
 * is set, flow into uriSubject, which observeUri throttles.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;

import app.ui.attrs.StyleableAttrs;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;
import kotlin.Unit;
import formatting.SpanFormatter;
import patterns.SpanMatchers;
import spans.SpanRule;
import spans.SpanStyle;
import spans.SpanStyles;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import app.translations.Translations;
import view.ViewExtensionsKt;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class TermsWidget extends ConstraintLayout {

    @BindView(R.id.terms_switch)
    Switch mSwitch;
    @BindView(R.id.terms_title)
    TextView mTVTitle;
    @BindView(R.id.terms_required)
    TextView mTVRequired;
    @BindView(R.id.terms_text)
    TextView mTVText;

    /**
     * Each subject relays events to any number of subscribers, but events sent before a subscriber
     * joins are not replayed to it.
     */
    private final PublishSubject<Boolean> checkedSubject = PublishSubject.create();
    private final PublishSubject<Uri> uriSubject = PublishSubject.create();

    private Uri uri;

    public TermsWidget(Context context) {
        this(context, null, 0);
    }

    public TermsWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TermsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        // The same defStyleAttr serves both as the theme wrapper's resource and as the default
        // style attribute.
        super(new ContextThemeWrapper(context, defStyleAttr), attrs, defStyleAttr);

        // The layout is inflated with the caller's context, not the wrapped one.
        inflate(context, R.layout.widget_terms, this);
        ButterKnife.bind(this, this);

        boolean defaultChecked = false;
        boolean required = false;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.termsWidget, 0, defStyleAttr);

            required = a.getBoolean(1, false);
            defaultChecked = a.getBoolean(0, false);
            // Each title and text has a key and a literal; outside edit mode a present key is
            // translated with the literal as fallback, and otherwise the literal is used as is.
            String titleKey = a.getString(5);
            String titleText = a.getString(4);
            String textKey = a.getString(3);
            String textText = a.getString(2);

            setTitle(!isInEditMode() && !TextUtils.isEmpty(titleKey) ? Translations.getInstance().translateKey(titleKey, titleText) : titleText);
            setText(!isInEditMode() && !TextUtils.isEmpty(textKey) ? Translations.getInstance().translateKey(textKey, textText) : textText);

            a.recycle();
        }

        // Applied even when attrs is null, so a widget created in code starts unchecked with the
        // marker hidden.
        setRequired(required);
        setChecked(defaultChecked);

        // checkedChanges emits the switch's current state on subscription, so checkedSubject gets
        // the initial value here, before anyone can observe it.
        RxCompoundButton.checkedChanges(mSwitch)
                .subscribe(checkedSubject);
    }

    /**
     * Ignores the click event and returns the uri held at the moment of the click.
     */
    private Uri currentUri(Unit next) {
        return uri;
    }

    /**
     * Returns Unit because it serves as the Kotlin click callback for links.
     */
    private Unit publishUri(Uri url) {
        uriSubject.onNext(url);
        return Unit.INSTANCE;
    }

    public Switch getSwitch() {
        return mSwitch;
    }

    public TextView getTextView() {
        return mTVText;
    }

    public TextView getTitleView() {
        return mTVTitle;
    }

    public Uri getUri() {
        return uri;
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public void setRequired(boolean required) {
        mTVRequired.setVisibility(required ? VISIBLE : GONE);
    }

    public void setText(CharSequence text) {
        if (!isInEditMode()) {
            // Set text linkstyle and clickable
            Context context = getContext();
            // Both rules share the action color and the bold font, so matched patterns and links
            // look the same.
            SpanStyle colorStyle = SpanStyles.color(ContextCompat.getColor(context, R.color.cph_blue_action));
            SpanStyle fontStyle = SpanStyles.typeface(Objects.requireNonNull(ResourcesCompat.getFont(context, R.font.opensans_bold)));

            SpanFormatter.create()
                    .addRule(SpanRule.pattern()
                            .matcher(SpanMatchers.defaultMatcher())
                            .style(colorStyle)
                            .style(fontStyle))
                    .addRule(SpanRule.links()
                            .onClick(this::publishUri)
                            .style(colorStyle)
                            .style(fontStyle))
                    .applyTo(text, mTVText);
        } else {
            // Edit mode shows the plain text without span formatting.
            mTVText.setText(text);
        }
    }

    public void setTitle(CharSequence title) {
        mTVTitle.setText(title);
    }

    public void setUri(Uri uri) {
        this.uri = uri;

        // Text clicks made while a uri is set are mapped to the current uri and pushed into
        // uriSubject. A null uri adds no subscription.
        if (uri != null) {
            ViewExtensionsKt.getViewFlow(mTVText)
                    .filter(next -> this.uri != null)
                    .map(this::currentUri)
                    .subscribe(uriSubject);
        }
    }

    public void setUrl(String uri) {
        // A null or empty string clears the uri.
        if (!TextUtils.isEmpty(uri)) {
            setUri(Uri.parse(uri));
        } else {
            setUri(null);
        }
    }

    public Observable<Boolean> observeChecked() {
        // ofType passes only Boolean items, and every switch state is one.
        return checkedSubject
                .ofType(Boolean.class);
    }

    public Observable<Uri> observeUri() {
        return uriSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS);
    }

    public boolean isChecked() {
        // Reads the switch directly rather than the last emitted value.
        return mSwitch.isChecked();
    }
}
