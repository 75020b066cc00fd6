/*
 * Search bar built on ConstraintLayout: an EditText with a placeholder label, a clear button and
 * an optional filter button, with text, focus and clear events exposed as Rx streams. The
 * constructor inflates and binds the layout, applies styled attributes, then subscribes to text
 * changes, focus changes and clear clicks. Each such event recomputes the visibility of the
 * placeholder, the clear button and the filter button, applied as ConstraintSet changes through
 * TransitionHelper.apply. SearchFilter holds a selected value, shows it as the filter button's
 * label and emits itself on every change, which the widget listens to. dispose ends the widget's
 * own subscriptions.
 */
package dk.elvotec.cphairport.app.base.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import melderel.TransitionHelper;

import app.ui.attrs.StyleableAttrs;

import app.binding.TextViewBindings;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding3.view.RxView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontTextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.Unit;

import java.util.function.Function;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

import app.translations.Translations;

import view.ViewExtensionsKt;

public class SearchWidget extends ConstraintLayout implements Disposable {
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Pixel sizes and views in these annotated fields are filled in by ButterKnife.bind through
   * SearchWidget_ViewBinding.
   */
  @BindDimen(R.dimen.search_widget_filter_height)
  int mFilterHeight;

  @BindDimen(R.dimen.search_widget_filter_width)
  int mFilterWidth;

  @BindView(R.id.search_widget_edit_text)
  EditText mETSearchField;

  @BindView(R.id.search_widget_button_clear)
  ImageButton mBtnClear;

  @BindDimen(R.dimen.search_widget_height)
  int mWidgetHeight;

  @BindView(R.id.search_widget_placeholder)
  CustomFontTextView mTVPlaceholder;

  /**
   * Optional; stays null until setFilter is called.
   */
  private SearchFilter<?> filter;

  private boolean unfocusOnClear = false;
  private boolean clearVisibleWhenFocused = false;
  /**
   * Mirrors the edit text's focus as last reported to onFocusChanged and drives the visibility
   * rules.
   */
  private boolean focused = false;

  /**
   * PublishSubjects replay nothing, so subscribers only see events emitted after they subscribe,
   * not the current text or focus.
   */
  private final PublishSubject<Boolean> focusRelay = PublishSubject.create();
  private final PublishSubject<CharSequence> searchTextRelay = PublishSubject.create();
  private final PublishSubject<Unit> clearRelay = PublishSubject.create();

  public SearchWidget(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SearchWidget(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    View.inflate(context, R.layout.widget_search, this);
    ButterKnife.bind(this, this);

    // Animates the children's visibility and position changes inside this layout.
    setLayoutTransition(new LayoutTransition());

    if (attrs != null) {
      // Attributes are read by index into StyleableAttrs.SEARCH_WIDGET: 0
      // clear-visible-when-focused, 1 clear icon, 2 search icon, 3 placeholder, 4 translation key,
      // 5 unfocus-on-clear.
      final TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.SEARCH_WIDGET);

      Drawable searchIcon = ta.getDrawable(2);
      if (searchIcon != null) {
        setSearchIcon(searchIcon);
      }

      Drawable clearIcon = ta.getDrawable(1);
      if (clearIcon != null) {
        setClearImage(clearIcon);
      }

      String placeholderText = ta.getString(3);
      if (placeholderText != null) {
        setPlaceholderText(placeholderText);
      }

      // Outside the editor preview a translation key replaces the literal placeholder, which is
      // passed along to translateKey.
      if (!isInEditMode()) {
        String translateKey = ta.getString(4);
        if (translateKey != null) {
          setPlaceholderText(Translations.getInstance().translateKey(translateKey, placeholderText));
        }
      }

      // The current field values, both false, serve as defaults when the attributes are absent.
      setUnfocusOnClear(ta.getBoolean(5, unfocusOnClear));
      setClearVisibleWhenFocused(ta.getBoolean(0, clearVisibleWhenFocused));

      ta.recycle();
    }

    disposables.add(TextViewBindings.textChanges(mETSearchField).subscribe(this::onSearchTextChanged));
    disposables.add(ViewExtensionsKt.getViewBooleanState(mETSearchField).subscribe(this::onFocusChanged));

    disposables.add(ViewExtensionsKt.getViewFlow(mBtnClear).subscribe(this::onClearClicked));

    // The clear button starts hidden; INVISIBLE keeps its space in the layout.
    setClearButtonVisible(false);
  }

  public Observable<Unit> clearClicks() {
    return clearRelay;
  }

  public void showKeyboard() {
    // Focuses the field, moves the cursor to the end of any existing text, then asks for the
    // keyboard if the service is available.
    mETSearchField.requestFocus();
    mETSearchField.setSelection(mETSearchField.getText().length());
    final InputMethodManager im = getInputMethodManager();
    if (im != null) {
      im.showSoftInput(mETSearchField, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  private void clearSearch() {
    // The filter is reset before clearRelay emits, so subscribers to clearClicks see both the text
    // and the filter already cleared.
    mETSearchField.setText("");
    if (filter != null) {
      filter.clear();
    }
    if (unfocusOnClear) {
      unfocus();
    }
    clearRelay.onNext(Unit.INSTANCE);
  }

  public Observable<Boolean> focusChanges() {
    return focusRelay;
  }

  private InputMethodManager getInputMethodManager() {
    final Context context = getContext();
    if (context != null) {
      return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    return null;
  }

  public Observable<CharSequence> searchTextChanges() {
    return searchTextRelay;
  }

  public void unfocus() {
    // When the field has focus, clearing it triggers onFocusChanged, which updates visibility, so
    // the method returns early; otherwise it recomputes filter and placeholder visibility itself.
    if (mETSearchField.hasFocus()) {
      mETSearchField.clearFocus();
      final InputMethodManager imm = getInputMethodManager();
      if (imm != null) {
        imm.hideSoftInputFromWindow(mETSearchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
      return;
    }
    updateFilterVisibility();
    updatePlaceholderVisibility();
  }

  @Override
  public void dispose() {
    disposables.dispose();
  }

  public CharSequence getSearchText() {
    final CharSequence cs = mETSearchField.getText();
    // Never returns null; an empty string stands in for missing text.
    return cs == null ? "" : cs;
  }

  @Override
  public boolean isDisposed() {
    return disposables.isDisposed();
  }

  private void onClearClicked(Unit ev) {
    clearSearch();
  }

  private void onFocusChanged(boolean hasFocus) {
    // The focus flag is stored first because every visibility rule below reads it.
    focused = hasFocus;
    updatePlaceholderVisibility();
    updateFilterVisibility();
    updateClearButtonVisibility();
    focusRelay.onNext(hasFocus);
  }

  private void onSearchTextChanged(CharSequence text) {
    updateClearButtonVisibility();
    updatePlaceholderVisibility();
    searchTextRelay.onNext(text);
  }

  public void setClearImage(Drawable drawable) {
    mBtnClear.setImageDrawable(drawable);
  }

  public void setClearVisibleWhenFocused(boolean clearVisibleWhenFocused) {
    this.clearVisibleWhenFocused = clearVisibleWhenFocused;
  }

  /**
   * The filter must not be null; each call inflates and adds another button view, whose id is
   * fresh so constraints can refer to it.
   */
  public void setFilter(SearchFilter<?> filter) {
    this.filter = filter;

    final Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.widget_search_filter_button, this, false);
    filter.bindButton(button);
    final int id = ViewCompat.generateViewId();
    button.setId(id);
    addView(button, new ConstraintLayout.LayoutParams(mFilterWidth, mFilterHeight));

    // Centres the filter vertically; with a 48 px widget and a 32 px filter the margin is (48 -
    // 32) / 2 = 8 px, also used as the end margin.
    final int filterTopMargin = (mWidgetHeight - mFilterHeight) / 2;
    TransitionHelper.apply(this, (set, settings) -> applyFilterConstraints(id, filterTopMargin, set, settings));

    // Initial visibility depends only on focus; later updates also consider text and the filter
    // value.
    setFilterVisible(focused);

    // A filter change can make the clear button visible even with empty text.
    disposables.add(filter.changes().subscribe(this::onFilterChanged));
  }

  private void applyFilterConstraints(int id, int filterTopMargin, ConstraintSet set, TransitionHelper.Options settings) {
    // constrain filter vertical position
    set.connect(id, ConstraintSet.TOP, mETSearchField.getId(), ConstraintSet.TOP);
    set.connect(id, ConstraintSet.BOTTOM, mETSearchField.getId(), ConstraintSet.BOTTOM);
    // constrain to end side
    set.connect(id, ConstraintSet.END, mETSearchField.getId(), ConstraintSet.END);
    // manually set end margin to top margin
    set.setMargin(id, ConstraintSet.END, filterTopMargin);
  }

  private void onFilterChanged(SearchFilter<?> selected) {
    updateClearButtonVisibility();
  }

  public void setPlaceholderText(CharSequence text) {
    mTVPlaceholder.setText(text);
  }

  public void setSearchIcon(Drawable drawable) {
    final Drawable[] drawables = mETSearchField.getCompoundDrawablesRelative();
    mETSearchField.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
  }

  public void setSearchText(CharSequence text) {
    if (mETSearchField != null) {
      mETSearchField.setText(text);
    }
  }

  public void setUnfocusOnClear(boolean unfocusOnClear) {
    this.unfocusOnClear = unfocusOnClear;
  }

  private static void applyFilterVisibility(int id, boolean visible, ConstraintSet set, TransitionHelper.Options settings) {
    // GONE lets the filter button give up its space, unlike the INVISIBLE used for the clear
    // button and placeholder.
    set.setVisibility(id, visible ? VISIBLE : GONE);
  }

  private void setClearButtonVisible(boolean visible) {
    TransitionHelper.apply(this, (set, settings) -> applyClearButtonVisibility(visible, set, settings));
  }

  private void applyClearButtonVisibility(boolean visible, ConstraintSet set, TransitionHelper.Options settings) {
    set.setVisibility(mBtnClear.getId(), visible ? VISIBLE : INVISIBLE);
  }

  private static void applyPlaceholderVisibility(int id, boolean visible, ConstraintSet set, TransitionHelper.Options settings) {
    set.setVisibility(id, visible ? VISIBLE : INVISIBLE);
  }

  private void setFilterVisible(boolean visible) {
    if (this.filter != null) {
      final int id = filter.getButton().getId();
      TransitionHelper.apply(this, (set, settings) -> applyFilterVisibility(id, visible, set, settings));
    }
  }

  private void updatePlaceholderVisibility() {
    // The placeholder shows only when the field is unfocused and empty.
    final boolean visible = !focused && mETSearchField.length() == 0;
    final int id = mTVPlaceholder.getId();
    TransitionHelper.apply(this, (set, settings) -> applyPlaceholderVisibility(id, visible, set, settings));
  }

  private void updateClearButtonVisibility() {
    // Visible if focused with the option set, if there is text, or if the filter has a value; for
    // example, unfocused with empty text but a filter value set, it is still visible.
    final boolean visible = (focused && clearVisibleWhenFocused)
      || getSearchText().length() > 0
      || (filter != null && filter.getValue() != null);

    setClearButtonVisible(visible);
  }

  private void updateFilterVisibility() {
    // The filter button stays visible while focused, or while there is text or a selected value to
    // show.
    final boolean visible = focused
      || getSearchText().length() > 0
      || (filter != null && filter.getValue() != null);

    setFilterVisible(visible);
  }

  /**
   * Filter value tied to one button: setFilter binds the button, which must happen before
   * setValue, clear or clicks are used, since they use the button directly.
   */
  public static class SearchFilter<TData> implements Disposable {
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private final PublishSubject<SearchFilter<TData>> selectionRelay = PublishSubject.create();
    private final String emptyText;
    private Button button;
    private TData value;
    private Function<TData, String> labelFunction;

    public SearchFilter(String emptyText) {
      this.emptyText = emptyText;
    }

    /**
     * Maps a click event to this filter so clicks can be combined with changes.
     */
    private SearchFilter toFilter(Unit ev) {
      return this;
    }

    private void bindButton(Button button) {
      button.setText(labelFor(value));
      this.button = button;
    }

    public void clear() {
      setValue(null);
    }

    public Observable<SearchFilter<TData>> clicks() {
      return RxView.clicks(button).map(this::toFilter);
    }

    @Override
    public void dispose() {
      disposables.dispose();
    }

    public Button getButton() {
      return button;
    }

    private String labelFor(TData value) {
      // A null value shows emptyText; otherwise the label function is used, or toString when none
      // is set.
      return value != null ? (labelFunction != null ? labelFunction.apply(value) : value.toString()) : emptyText;
    }

    public TData getValue() {
      return value;
    }

    @Override
    public boolean isDisposed() {
      return disposables.isDisposed();
    }

    public void setValue(TData value) {
      this.value = value;
      final String label = labelFor(value);
      button.setText(label);
      // Emits on every call, even when the value is unchanged, so the widget re-evaluates its
      // clear button each time.
      selectionRelay.onNext(this);
    }

    public void setLabelFunction(Function<TData, String> labelFunction) {
      this.labelFunction = labelFunction;
    }

    public Observable<SearchFilter<TData>> changes() {
      return selectionRelay;
    }
  }
}
