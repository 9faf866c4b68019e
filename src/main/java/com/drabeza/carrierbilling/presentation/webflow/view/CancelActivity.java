/*
 * Shows a web page for a cancellation step. onCreate reads the start URL from the intent, wires a
 * WebFlowPresenter into page script under the name "Android", and loads that URL with the cache
 * cleared. The URL is used as given, not filled as a template, and the presenter gets only the
 * SKU, with no country or carrier.
 */
package com.drabeza.carrierbilling.presentation.webflow.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.presentation.webflow.AbstractBaseWebFlowActivity;
import com.drabeza.carrierbilling.presentation.webflow.presenter.WebFlowPresenter;

public class CancelActivity extends AbstractBaseWebFlowActivity {

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();

        // Country and carrier are null here, and mKiwiSku is whatever the base class holds, since
        // getExtras below reads only the URL.
        final WebFlowPresenter presenter = new WebFlowPresenter(this, null, mKiwiSku, null);
        presenter.attachView(this);
        mWebView.addJavascriptInterface(presenter, "Android");
        loadUrl();
    }

    @Override
    protected void onStart() {
        super.onStart();
        KiwiRequestManager.startSession(this);
    }

    @Override
    protected void onStop() {
        KiwiRequestManager.stopSession(this);
        super.onStop();
    }

    @Override
    protected void getExtras() {
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mUrl = getIntent().getStringExtra("INITIAL_URL_INTENT_EXTRA");
        }
    }

    @Override
    protected String getLandingPageUrl() {
        return mUrl;
    }

    @Override
    public void loadUrl(String url) {
        // This screen loads only its fixed landing URL; any other URL is refused with an
        // exception.
        throw new UnsupportedOperationException("This method can't be used here");
    }

    @Override
    public void loadUrl() {
        mWebView.clearCache(true);
        mWebView.loadUrl(getLandingPageUrl());
    }

    @Override
    public void finishWebFlow() {
        finish();
    }

    @Override
    public void launchKiwiValidation() {
        throw new UnsupportedOperationException("This method can't be used here");
    }
}
