/*
 * Ties the web flow view's loading indicator to page navigation: every page start shows it and
 * every page finish hides it. Each callback runs the default WebViewClient behaviour first, and
 * the view is the only state held.
 */
package com.drabeza.carrierbilling.presentation.webflow.webclients;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabeza.carrierbilling.presentation.webflow.WebFlowContract;
import com.drabeza.carrierbilling.util.LogUtils;

public class CarrierBillingWebClient extends WebViewClient {
    private final String TAG = LogUtils.defaultTag();

    private final WebFlowContract.View mView;

    public CarrierBillingWebClient(WebFlowContract.View view) {
        this.mView = view;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mView.hideLoading();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mView.showLoading();
    }
}
