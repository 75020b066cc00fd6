/*
 * ButterKnife binding for SearchWidget: the constructor looks up three required views by id as
 * their expected types and reads three dimensions as pixel sizes into the widget's fields. unbind
 * nulls the view fields once; a second call throws.
 */
package dk.elvotec.cphairport.app.base.widget;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontTextView;

import butterknife.internal.Utils;

public class SearchWidget_ViewBinding implements Unbinder {
  private SearchWidget target;

  public SearchWidget_ViewBinding(SearchWidget target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or of the wrong type, so a layout without
    // these ids fails at bind time.
    target.mETSearchField = Utils.findRequiredViewAsType(source, R.id.search_widget_edit_text, "field 'mETSearchField'", EditText.class);
    target.mTVPlaceholder = Utils.findRequiredViewAsType(source, R.id.search_widget_placeholder, "field 'mTVPlaceholder'", CustomFontTextView.class);
    target.mBtnClear = Utils.findRequiredViewAsType(source, R.id.search_widget_button_clear, "field 'mBtnClear'", ImageButton.class);

    final Resources res = source.getContext().getResources();
    // getDimensionPixelSize converts each dimension to whole pixels for the widget's layout math.
    target.mWidgetHeight = res.getDimensionPixelSize(R.dimen.search_widget_height);
    target.mFilterWidth = res.getDimensionPixelSize(R.dimen.search_widget_filter_width);
    target.mFilterHeight = res.getDimensionPixelSize(R.dimen.search_widget_filter_height);
  }

  @Override
  public void unbind() {
    SearchWidget target = this.target;
    // Stops a second unbind; the dimension fields are left as they are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mETSearchField = null;
    target.mTVPlaceholder = null;
    target.mBtnClear = null;
  }
}
