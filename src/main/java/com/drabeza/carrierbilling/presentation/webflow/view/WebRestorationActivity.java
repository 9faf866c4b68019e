/*
 * Runs a restoration web page for one carrier. getExtras reads the intent extras, resolves carrier
 * and country, and loads the filled landing URL. Unless that ended the activity, onCreate attaches
 * a WebFlowPresenter, exposes it to page script as "Android", and asks it to check the
 * subscription and redirect if needed. launchKiwiValidation chooses between the SDK's in-WebView
 * and regular restoration flows by the carrier's isRestoreInWebView flag, and finishes this screen
 * either way.
 */
package com.drabeza.carrierbilling.presentation.webflow.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.drabeza.carrierbilling.CarrierBillingSDK;
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.exception.CarrierBillingSdkNotInitializedException;
import com.drabeza.carrierbilling.exception.CarrierConfigurationNotFoundException;
import com.drabeza.carrierbilling.exception.CarrierNotFoundException;
import com.drabeza.carrierbilling.exception.ConfigurationFileNotUpdatedException;
import com.drabeza.carrierbilling.presentation.webflow.AbstractBaseWebFlowActivity;
import com.drabeza.carrierbilling.presentation.webflow.presenter.WebFlowPresenter;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.carrierbilling.util.LogUtils;

public class WebRestorationActivity extends AbstractBaseWebFlowActivity {

    private static final String APP_VERSION = "2.4.5";
    
    private final String TAG = LogUtils.defaultTag();

    private WebFlowPresenter mPresenter;

    @Override
    public void onBackPressed() {
        // Routes the back press through finishWebFlow, so this exit ends the same way as other
        // callers of finishWebFlow.
        super.onBackPressed();

        finishWebFlow();
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();
        // finishWebFlow inside getExtras marks the activity finishing when no carrier is found;
        // stopping here avoids building the presenter with a null carrier.
        if (isFinishing()) {
            return;
        }

        mPresenter = new WebFlowPresenter(this, mCountry, mKiwiSku, mCarrier);
        mPresenter.attachView(this);
        mWebView.addJavascriptInterface(mPresenter, "Android");
        mPresenter.checkUserSubscriptionAndRedirectIfNecessary();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session starts after the base onStart and stops before the base onStop, so it is
        // open only while the activity is started.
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

            // Return before the country, key and URL are read, so nothing is loaded.
            if (mCarrier == null) {
                LogUtils.LOGE(TAG, "Carrier not found in configuration file. Check the file");
                finishWebFlow();
                return;
            }

            mCountry = ConfigHelper.getCountryByCode(mCarrier.getCountryCode());

            // An application key in the extras overrides getKiwiApplicationKey from the base
            // class.
            if (extras.containsKey("EXTRA_APPLICATION_KEY")) {
                mKiwiApplicationKey = extras.getString("EXTRA_APPLICATION_KEY");
            } else {
                mKiwiApplicationKey = getKiwiApplicationKey();
            }

            mUrl = getIntent().getStringExtra("INITIAL_URL_INTENT_EXTRA");

            loadUrl();
        }
    }

    /**
     * Fills the template with, in order, msisdn, carrier ID, user ID, install ID, application key,
     * SKU and app version. For example, "r?u=%3$s&c=%2$d" with user ID "u1" and carrier ID 7
     * yields "r?u=u1&c=7". A null or empty template gives an empty URL.
     */
    @Override
    protected String getLandingPageUrl() {
        // The initial URL is a format template filled with the session parameters
        return TextUtils.isEmpty(mUrl) ? "" :
                String.format(mUrl, mMsisdn, mCarrierId, mKiwiUserId, mKiwiApplicationInstalledID,
                        mKiwiApplicationKey, mKiwiSku, APP_VERSION);
    }

    @Override
    public void loadUrl(String url) {
        // Unlike loadUrl(), this keeps the WebView cache.
        mWebView.loadUrl(url);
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
        // mCarrier comes from getExtras; the flag decides which SDK entry point gets the same
        // msisdn and carrier ID.
        if (mCarrier.isRestoreInWebView()) {
            // Failures are only logged, so control always reaches finishWebFlow below.
            try {
                CarrierBillingSDK.launchRestorationFlowInWebView(mMsisdn,
                        mCarrierId);
            } catch (CarrierBillingSdkNotInitializedException e) {
                LogUtils.LOGE(TAG, "SDK is not initialized.", e);
            } catch (ConfigurationFileNotUpdatedException e) {
                LogUtils.LOGE(TAG, "Configuration file is not updated.", e);
            } catch (CarrierNotFoundException e) {
                LogUtils.LOGE(TAG, "Carrier not found in configuration file. Check the file", e);
            } catch (CarrierConfigurationNotFoundException e) {
                LogUtils.LOGE(TAG, "Carrier not found in configuration file. Check the file", e);
            }
        } else {
            try {
                CarrierBillingSDK.launchRestorationFlow(mMsisdn,
                        mCarrierId);
            } catch (CarrierBillingSdkNotInitializedException e) {
                LogUtils.LOGE(TAG, "SDK is not initialized.", e);
            } catch (ConfigurationFileNotUpdatedException e) {
                LogUtils.LOGE(TAG, "Configuration file is not updated.", e);
            } catch (CarrierNotFoundException e) {
                LogUtils.LOGE(TAG, "Carrier not found in configuration file. Check the file", e);
            } catch (CarrierConfigurationNotFoundException e) {
                LogUtils.LOGE(TAG, "Carrier not found in configuration file. Check the file", e);
            }
        }

        // Finishing runs after either branch, even when the SDK call threw.
        finishWebFlow();
    }
}
