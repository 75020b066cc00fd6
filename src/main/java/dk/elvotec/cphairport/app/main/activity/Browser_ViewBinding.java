/*
 * Butter Knife binding for Browser. The constructor finds the back button, progress bar and
 * WebView in the given view tree, stores them in Browser's fields, and wires the back and close
 * buttons to onBtnBack and onBtnClose. unbind undoes all of this and may run once.
 */
package dk.elvotec.cphairport.app.main.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Browser_ViewBinding implements Unbinder
{
    private Browser target;

    /**
     * Kept so that unbind can remove the click listeners; the close button has no field in
     * Browser, only a click method.
     */
    private View backButtonView;
    private View closeButtonView;

    public Browser_ViewBinding(Browser target, View source)
    {
        this.target = target;

        // The description string names the field and method in the exception thrown when the id is
        // absent from the layout.
        View browser_back_btnView = Utils.findRequiredView(source, R.id.browser_back_btn, "field 'mBtnBack' and method 'onBtnBack'");
        target.mBtnBack = Utils.castView(browser_back_btnView, R.id.browser_back_btn, "field 'mBtnBack'", ImageButton.class);
        backButtonView = browser_back_btnView;
        // The debouncing listener filters rapid repeated taps so the handler runs once.
        browser_back_btnView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onBtnBack();
            }
        });
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.browser_progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.browser_webview, "field 'mWebView'", WebView.class);
        View browser_close_btnView = Utils.findRequiredView(source, R.id.browser_close_btn, "method 'onBtnClose'");
        closeButtonView = browser_close_btnView;
        browser_close_btnView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onBtnClose();
            }
        });
    }

    @Override
    public void unbind()
    {
        Browser target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes a second unbind throw instead of running again
        // on a released activity.
        this.target = null;

        target.mBtnBack = null;
        target.mProgressBar = null;
        target.mWebView = null;

        backButtonView.setOnClickListener(null);
        backButtonView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
