/*
 * Shows web content or supplied HTML in a WebView, with an in-app back button, a close button and
 * a progress bar. Callers use startUrl or startWithAnalytics, which put the URL and an analytics
 * screen name into the intent. onCreate binds the views, enables JavaScript, DOM storage and
 * script-opened windows, then loads whichever content the extras carried. The WebViewClient shows
 * the progress bar when it intercepts a navigation, hides it when a page finishes, and shows or
 * hides the back button from the WebView history. Both the system back key and the back button
 * walk that history.
 */
package dk.elvotec.cphairport.app.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;

import app.base.BaseActivity;
import app.idp.UrlActionHandler;

import timber.log.Timber;

import java.io.Serializable;

public class Browser extends BaseActivity
{
    @BindView(R.id.browser_back_btn)
    ImageButton mBtnBack;
    @BindView(R.id.browser_progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.browser_webview)
    WebView mWebView;

    /**
     * At most one of these four content sources is filled per launch, because onCreate reads the
     * extras with an if/else-if chain.
     */
    private String url;
    private String baseUrl;
    private String warningMessage;
    private String htmlData;

    /**
     * Public, and empty unless the intent carries a GUID extra.
     */
    public String guid = "";

    public static void startUrl(Context context, String url)
    {
        startWithAnalytics(context, url, null);
    }

    public static void startWithAnalytics(Context context, String url, Serializable screenName)
    {
        Intent intent = new Intent(context, Browser.class);
        intent.putExtra("url", url);
        intent.putExtra("analytics_screen_name_arg", screenName != null ? screenName : url);

        context.startActivity(intent, BaseActivity.createOpenAnimationBundle(context));
    }

    @Override
    protected CPHAnalytics.Screen getAnalyticsScreen()
    {
        return CPHAnalytics.Screen.BROWSER;
    }

    private final WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);

            Timber.d("onLoadResource URL:%s", url);

            try {
                // This only ever shows the back button once history exists; hiding it is left to
                // onPageFinished, which sees the settled history after each page.
                if (mWebView != null && mWebView.canGoBack() && mBtnBack != null) {
                    mBtnBack.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(mWebView, url);

            Timber.d("onPageFinished url: %s", url);

            // Hides the spinner that shouldOverrideUrlLoading showed.
            mProgressBar.setVisibility(View.INVISIBLE);

            if (mWebView.canGoBack()) {
                mBtnBack.setVisibility(View.VISIBLE);
            } else {
                mBtnBack.setVisibility(View.GONE);
            }
        }

        // Certificate errors are never accepted: the load is cancelled, for the known host too
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            Timber.d("onReceivedSslError Error: %s", error.toString());
            if (error.getCertificate().getIssuedTo().getCName().equalsIgnoreCase("portal.site.example"))
                handler.cancel();
            else
                super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Timber.d("shouldOverrideUrlLoading URL: %s", url);

            // Substring match on the whole URL, so the host appearing anywhere in it, even in a
            // query string, closes the activity; returning true stops the WebView from loading it.
            if (url.contains("dinnerbooking.com")) {
                Browser.this.finish();
                return true;
            }

            mProgressBar.setVisibility(View.VISIBLE);

            // URLs that UrlActionHandler claims are consumed here; returning false lets the
            // WebView load every other URL itself.
            if (UrlActionHandler.getInstance().handleInternalUrl(Browser.this, url)) {
                return true;
            }

            return false;
        }
    };

    @Override
    public void onBackPressed()
    {
        // Steps back through web history first, and only with none left does the default handling
        // close the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.browser_back_btn)
    void onBtnBack()
    {
        // Unlike the system back key, this never closes the screen; with no history it does
        // nothing.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @OnClick(R.id.browser_close_btn)
    void onBtnClose()
    {
        finish();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);
        ButterKnife.bind(this);

        mBtnBack.setVisibility(View.GONE);

        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.supportMultipleWindows();

        Bundle extras = getIntent().getExtras();

        // The first present key among url, warning, base_url and html wins, e.g. extras holding
        // both url and html set only url; GUID is read independently of that chain.
        if (extras != null) {
            if (extras.containsKey("url")) {
                url = extras.getString("url");
            } else if (extras.containsKey("warning")) {
                warningMessage = extras.getString("warning");
            } else if (extras.containsKey("base_url")) {
                baseUrl = extras.getString("base_url");
            } else if (extras.containsKey("html")) {
                htmlData = extras.getString("html");
            }
            if (extras.containsKey("GUID")) {
                guid = extras.getString("GUID");
            } else {
                Timber.d("DOES NOT CONTAIN EXTRA_GUID");
            }
        }

        // warningMessage is checked only for null, so an empty warning still loads as a blank
        // page, while the other sources are skipped when empty.
        if (warningMessage != null) {
            mWebView.loadDataWithBaseURL("", warningMessage, "text/html", "utf-8", "");
        } else if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else if (!TextUtils.isEmpty(baseUrl)) {
            // The base_url extra's text is loaded as HTML markup with an empty base URL, not
            // navigated to.
            mWebView.loadDataWithBaseURL("", baseUrl, "text/html; charset=utf-8", "UTF-8", "");
        } else if (!TextUtils.isEmpty(htmlData)){
            // A null encoding with the charset in the MIME type makes the WebView read htmlData as
            // plain text rather than base64.
            mWebView.loadData(htmlData, "text/html; charset=utf-8", null);
        }
    }

    @Override
    protected void onDestroy()
    {
        onBack();
        super.onDestroy();
    }
}
