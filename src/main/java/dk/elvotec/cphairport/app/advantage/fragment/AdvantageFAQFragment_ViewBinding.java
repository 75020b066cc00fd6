/*
 * Binds AdvantageFAQFragment's single WebView field by id from the source view and clears it in
 * unbind, which throws IllegalStateException if called a second time.
 */
package dk.elvotec.cphairport.app.advantage.fragment;

import android.view.View;
import android.webkit.WebView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class AdvantageFAQFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AdvantageFAQFragment target;

  public AdvantageFAQFragment_ViewBinding(AdvantageFAQFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.advantage_faq_webview, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    AdvantageFAQFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;

    super.unbind();
  }
}
