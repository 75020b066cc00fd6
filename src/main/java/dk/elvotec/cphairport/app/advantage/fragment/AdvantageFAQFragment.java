/*
 * Shows a help page in a WebView with JavaScript enabled and keeps the loading indicator up until
 * the page has finished loading. Screen tracking is turned off for this fragment, although it
 * still reports PROFILE_FAQ as its screen.
 */
package dk.elvotec.cphairport.app.advantage.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;

public class AdvantageFAQFragment extends BaseFragment<BaseFragment.FragmentListener> {

    @BindView(R.id.advantage_faq_webview)
    WebView mWebView;

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_advantage_faq;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.PROFILE_FAQ;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view, Context context, Bundle state, Bundle arguments) {
        // Switched on before loading starts; the onPageFinished override below clears it.
        setLoading3(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingIfNeeded();
            }

        });

        mWebView.loadUrl("https://content.example/cms/noauth/advantagefaqs3");
    }
}
