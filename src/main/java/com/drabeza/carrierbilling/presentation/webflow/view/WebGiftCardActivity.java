/*
 * Shows a gift card web page. getExtras, called from onCreate, gathers the MSISDN, SKU, user and
 * install IDs, carrier, country, application key and URL template from the intent, then loads the
 * filled landing URL. After that, a WebFlowPresenter is attached and exposed to page script as
 * "Android". Both load methods clear the WebView cache first, and launchKiwiValidation is refused
 * with an exception.
 */
package com.drabeza.carrierbilling.presentation.webflow.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.presentation.webflow.AbstractBaseWebFlowActivity;
import com.drabeza.carrierbilling.presentation.webflow.presenter.WebFlowPresenter;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.carrierbilling.util.LogUtils;

public class WebGiftCardActivity extends AbstractBaseWebFlowActivity {

    private static final String APP_VERSION = "2.4.5";

    private final String TAG = LogUtils.defaultTag();

    private WebFlowPresenter mPresenter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finishWebFlow();
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();

        // Built from the fields getExtras just set, so getExtras must run first; no subscription
        // check is started here.
        mPresenter = new WebFlowPresenter(this, mCountry, mKiwiSku, mCarrier);
        mPresenter.attachView(this);
        mWebView.addJavascriptInterface(mPresenter, "Android");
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
    public void loadUrl() {
        mWebView.clearCache(true);
        mWebView.loadUrl(getLandingPageUrl());
    }

    @Override
    public void loadUrl(String url) {
        // Clearing the cache on every load, not only the landing one, keeps each page from being
        // served from cached copies.
        mWebView.clearCache(true);
        mWebView.loadUrl(url);
    }

    /**
     * Arguments go in fixed order: msisdn, carrier ID, user ID, install ID, application key, SKU,
     * app version. A template such as "g?c=%2$d" with carrier ID 7 yields "g?c=7", and a null or
     * empty template gives an empty URL.
     */
    @Override
    protected String getLandingPageUrl() {
        // The initial URL is a format template filled with the session parameters
        return TextUtils.isEmpty(mUrl) ? "" :
                String.format(mUrl, mMsisdn, mCarrierId, mKiwiUserId, mKiwiApplicationInstalledID,
                        mKiwiApplicationKey, mKiwiSku, APP_VERSION);
    }

    @Override
    public void finishWebFlow() {
        finish();
    }

    @Override
    public void launchKiwiValidation() {
        throw new UnsupportedOperationException("This method can't be used here");
    }

    @Override
    protected void getExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mMsisdn = extras.getLong("KEY_EXTRA_MSISDN");
            mKiwiSku = extras.getString("EXTRA_SKU");
            mKiwiApplicationInstalledID = extras.getString("EXTRA_SUBSCRIPTION_STATE");
            mKiwiUserId = extras.getString("EXTRA_USER_ID");

            // A serialized Carrier takes precedence. Otherwise the carrier is found in the
            // configuration by the int ID, which is 0 when the extra is absent.
            if (extras.containsKey("KEY_EXTRA_CARRIER")) {
                mCarrier = (Carrier) extras.getSerializable("KEY_EXTRA_CARRIER");
                if (mCarrier != null) {
                    mCarrierId = mCarrier.getCarrierId();
                }
            } else {
                mCarrierId = extras.getInt("KEY_EXTRA_NAME");
                mCarrier = ConfigHelper.getCarrierById(mCarrierId);
            }

            // Without a carrier no URL is loaded and the activity finishes; the fields read after
            // this point keep their previous values.
            if (mCarrier == null) {
                LogUtils.LOGE(TAG, "Carrier not found in configuration file. Check the file");
                finishWebFlow();
                return;
            }

            mCountry = ConfigHelper.getCountryByCode(mCarrier.getCountryCode());

            if (extras.containsKey("EXTRA_APPLICATION_KEY")) {
                mKiwiApplicationKey = extras.getString("EXTRA_APPLICATION_KEY");
            } else {
                mKiwiApplicationKey = getKiwiApplicationKey();
            }

            mUrl = getIntent().getStringExtra("INITIAL_URL_INTENT_EXTRA");

            loadUrl();
        }
    }
}
