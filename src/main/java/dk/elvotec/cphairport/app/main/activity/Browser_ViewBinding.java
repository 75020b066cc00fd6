package dk.elvotec.cphairport.app.main.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import n1.b_2;
import n1.c_2;

public class Browser_ViewBinding implements Unbinder
{
    private Browser target;

    private View backButtonView;
    private View closeButtonView;

    public Browser_ViewBinding(Browser target, View source)
    {
        this.target = target;

        View browser_back_btnView = c_2.d(source, R.id.browser_back_btn, "field 'mBtnBack' and method 'onBtnBack'");
        target.mBtnBack = c_2.b(browser_back_btnView, R.id.browser_back_btn, "field 'mBtnBack'", ImageButton.class);
        backButtonView = browser_back_btnView;
        browser_back_btnView.setOnClickListener(new b_2()
        {
            @Override
            public void b(View v)
            {
                target.onBtnBack();
            }
        });
        target.mProgressBar = c_2.e(source, R.id.browser_progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mWebView = c_2.e(source, R.id.browser_webview, "field 'mWebView'", WebView.class);
        View browser_close_btnView = c_2.d(source, R.id.browser_close_btn, "method 'onBtnClose'");
        closeButtonView = browser_close_btnView;
        browser_close_btnView.setOnClickListener(new b_2()
        {
            @Override
            public void b(View v)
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
