/*
 * Base screen for the carrier billing web flows. onCreate inflates the web view layout, and
 * findViews sets up a JavaScript-enabled WebView with the SDK's web and chrome clients plus a
 * progress indicator. The loading and progress methods then drive that indicator. Subclasses
 * supply how the launch extras are read and which landing page URL is opened.
 */
package com.drabeza.carrierbilling.presentation.webflow;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drabeza.carrierbilling.R;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.Country;
import com.drabeza.carrierbilling.exception.UrlNotProvidedException;
import com.drabeza.carrierbilling.presentation.base.BaseActivity;
import com.drabeza.carrierbilling.presentation.webflow.webclients.CarrierBillingWebChromeClient;
import com.drabeza.carrierbilling.presentation.webflow.webclients.CarrierBillingWebClient;
import com.drabeza.carrierbilling.util.NetworkUtil;

public abstract class AbstractBaseWebFlowActivity extends BaseActivity implements WebFlowContract.View {

    public static final String INITIAL_URL_INTENT_EXTRA = "INITIAL_URL_INTENT_EXTRA";

    protected String mKiwiSku;
    protected String mKiwiApplicationInstalledID;
    protected String mKiwiUserId;
    protected Long mMsisdn;
    protected String mKiwiApplicationKey;

    protected String mUrl;
    protected WebView mWebView;
    protected ProgressBar mProgressIndicator;

    protected Carrier mCarrier;
    protected Integer mCarrierId;
    protected Country mCountry;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcb_activity_webview);
        // findViews must follow setContentView, because findViewById only sees views in the
        // inflated layout.
        findViews();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void findViews() {
        mWebView = (WebView) findViewById(R.id.webview_carrier_billing_flow);
        // The WebView's network flag is set once, from connectivity at creation time.
        mWebView.setNetworkAvailable(NetworkUtil.isInternetAvailable());
        WebSettings webViewSettings = mWebView.getSettings();
        // JavaScript is turned on so the landing page's scripts can run; the annotation above
        // silences the matching lint warning.
        webViewSettings.setJavaScriptEnabled(true);

        // Each client is constructed with this activity.
        mWebView.setWebViewClient(new CarrierBillingWebClient(this));
        mWebView.setWebChromeClient(new CarrierBillingWebChromeClient(this));
        mProgressIndicator = (ProgressBar) findViewById(R.id.web_loading_indicator);
    }

    @Override
    protected abstract void getExtras();

    @Override
    public void loadUrl(String url) {

    }

    @Override
    public void launchKiwiValidation() {

    }

    @Override
    public void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard is hidden only when a manager exists.
        // The WebView's window token identifies the window to hide it from.
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading() {
        mProgressIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mProgressIndicator.setVisibility(View.GONE);
    }

    @Override
    public void updateProgress(int progress) {
        // The value goes to the ProgressBar as given, so it should fall within the bar's range,
        // which is 0 to 100 by default.
        mProgressIndicator.setProgress(progress);
    }

    /**
     * Implementations throw UrlNotProvidedException when no landing page URL is available.
     */
    protected abstract String getLandingPageUrl() throws UrlNotProvidedException;
}
