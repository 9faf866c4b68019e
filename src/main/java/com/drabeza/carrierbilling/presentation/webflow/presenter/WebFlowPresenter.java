/*
 * Bridges a web flow screen and its landing page. The @JavascriptInterface methods are the page's
 * callbacks: each one tracks an event, may save or clear the stored MSISDN, broadcasts a
 * subscription status and closes the web flow through the attached view. The presenter also builds
 * javascript: and query-string URLs for the view to load, and checks existing subscriptions before
 * the page is shown. attachView must run before any method that uses mView, and detachView sets it
 * back to null. The PIN-taking callbacks delegate to their no-PIN versions, which subclasses can
 * override separately.
 */
package com.drabeza.carrierbilling.presentation.webflow.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.drabeza.carrierbilling.CarrierBillingSDK;
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.CheckSubscriptionCallback;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.Country;
import com.drabeza.carrierbilling.presentation.base.BaseContract;
import com.drabeza.carrierbilling.presentation.webflow.WebFlowContract;
import com.drabeza.carrierbilling.service.SubscriptionStateService;
import com.drabeza.carrierbilling.util.BroadcastUtil;
import com.drabeza.carrierbilling.util.LogUtils;
import com.drabeza.carrierbilling.util.PreferenceUtil;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.KiwiSDKBuilder;
import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;

import java.util.Iterator;
import java.util.Set;

public class WebFlowPresenter implements WebFlowContract.Presenter<WebFlowContract.View> {

    protected final String TAG = LogUtils.defaultTag();

    protected WebFlowContract.View mView;

    protected Context mContext;

    protected Country mCountry;

    protected String mKiwiSku;

    protected Carrier mCarrier;

    protected PreferenceUtil mPreferenceUtil;

    /**
     * Built once per presenter with the given context, and used to fetch the user's subscriptions
     * after a success callback.
     */
    private KiwiSDK mKiwiSDK;

    public WebFlowPresenter(@NonNull Context context, @Nullable Country country, @NonNull String kiwiSku, Carrier carrier) {
        mContext = context;
        mCountry = country;
        mKiwiSku = kiwiSku;
        mCarrier = carrier;
        mKiwiSDK = KiwiSDKBuilder.create().withContext(mContext).build();
        mPreferenceUtil = new PreferenceUtil(mContext);
    }

    @Override
    public void attachView(BaseContract.BaseView baseView) {
        // The cast requires the view to implement WebFlowContract.View; any other BaseView throws
        // ClassCastException.
        mView = (WebFlowContract.View) baseView;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void callJavaScript(@NonNull String functionName, @Nullable Bundle parameters) {
        LogUtils.LOGI(TAG, "Calling JavaScript.");
        // Produces javascript:try {name(v1, v2)} catch (e) {}, so a script error in the page is
        // swallowed. For example, name setMsisdn with one entry whose value is 34600 gives
        // javascript:try {setMsisdn(34600)} catch (e) {}. Values are inserted without quotes, so a
        // string argument must carry its own, and getString yields null for non-string entries.
        // Keys are not written out; values appear in the bundle's key-set order.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("javascript:try {");
        urlBuilder.append(functionName);
        urlBuilder.append("(");
        String separator = "";
        if (null != parameters && !parameters.isEmpty()) {
            LogUtils.LOGI(TAG, "Parameters provided.");
            for (String key : parameters.keySet()) {
                String value = parameters.getString(key);
                urlBuilder.append(separator);
                // The separator starts empty and becomes a comma after the first value, so the
                // argument list has no leading comma.
                separator = ", ";
                urlBuilder.append(value);
            }
        }
        urlBuilder.append(")} catch (e) {}");
        String url = urlBuilder.toString();
        LogUtils.LOGD(TAG, "url: " + url);
        mView.loadUrl(url);
    }

    @Override
    public void createUrl(String baseUrl, Bundle parameters) {
        LogUtils.LOGI(TAG, "Create URL.");
        // Appends ?key=value pairs joined by &, with keys and values exactly as given and in
        // key-set order. For example, base lp with entries a=1 and b=2 gives lp?a=1&b=2. With no
        // parameters, the base URL is loaded unchanged.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl);
        if (null != parameters && !parameters.isEmpty()) {
            LogUtils.LOGI(TAG, "Parameters provided.");
            urlBuilder.append("?");
            Iterator<String> keys = parameters.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = parameters.getString(key);
                urlBuilder.append(key);
                urlBuilder.append("=");
                urlBuilder.append(value);
                // An & is added only when another key follows, so the URL never ends with one.
                if (keys.hasNext()) {
                    urlBuilder.append("&");
                }
            }
        }
        String url = urlBuilder.toString();
        LogUtils.LOGD(TAG, "url: " + url);
        mView.loadUrl(url);
    }

    @Override
    @JavascriptInterface
    public void onSubscriptionFailed() {
        KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_FAILED");
        LogUtils.LOGE(TAG, "Subscription flow couldn't be completed");
        broadcastResult(false, null);
        mView.finishWebFlow();
    }

    @Override
    @JavascriptInterface
    public void onSubscriptionSuccess() {
        KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_SUCCESS");
        LogUtils.LOGI(TAG, "onSubscriptionSuccess called from the LP");
        // The fetch is asynchronous: saveMsisdn and finishWebFlow below run straight away, and the
        // status broadcast comes later from this listener.
        mKiwiSDK.subscription().fetchSubscriptions(new FetchSubscriptionsListener() {
            @Override
            public void onSuccess(Set<Subscription> subscriptions) {
                LogUtils.LOGI(TAG, "Subscriptions fetched.");
                if (!subscriptions.isEmpty()) {
                    LogUtils.LOGI(TAG, subscriptions.size() + " subscriptions found.");
                    for (Subscription subscription : subscriptions) {
                        // The first subscription whose SKU equals this flow's SKU is broadcast as
                        // validated; the return skips the generic broadcast below.
                        if (subscription.getSku().equals(mKiwiSku)) {
                            KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_CONFIRMED");
                            LogUtils.LOGI(TAG, "User subscribed to " + subscription.getSku());
                            broadcastResult(true, subscription);
                            return;
                        }
                    }
                }
                // No matching SKU, or an empty set, still counts as subscribed and broadcasts true
                // with a null subscription.
                KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_CONFIRMED");
                LogUtils.LOGI(TAG, "User subscribed, but no SKU was found");
                broadcastResult(true, null);
            }

            @Override
            public void onError() {
                // Only a failed fetch reports the subscription as not validated.
                KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_NOT_CONFIRMED");
                LogUtils.LOGE(TAG, "Error happened while fetching the subscription");
                broadcastResult(false, null);
            }
        });
        saveMsisdn();
        mView.finishWebFlow();
    }

    @Override
    @JavascriptInterface
    public void onSubscriptionSuccess(String pincode) {
        // The PIN is dropped here; AccountWebFlowPresenter overrides this method to use it.
        onSubscriptionSuccess();
    }

    protected void broadcastResult(boolean isValidated, @Nullable Subscription subscription) {
        LogUtils.LOGI(TAG, "Sending broadcast.");
        BroadcastUtil.broadcastSubscriptionStatus(mContext, isValidated, subscription);
    }

    @Override
    @JavascriptInterface
    public void onSubscriptionPending() {
        KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_PENDING");
        saveMsisdn();
        // The service is started with only the SKU, and the pending subscription is broadcast as
        // validated immediately.
        Intent intent = new Intent(mContext, SubscriptionStateService.class);
        intent.putExtra("EXTRA_SKU", mKiwiSku);
        mContext.startService(intent);
        broadcastResult(true, null);
        mView.finishWebFlow();
    }


    @Override
    @JavascriptInterface
    public void onSubscriptionPending(String pincode) {
        onSubscriptionPending();
    }

    @Override
    @JavascriptInterface
    public void onUnSubscriptionSuccess() {
        KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_SUCCESS");
        LogUtils.LOGI(TAG, "User cancelled the subscription");
        // Both unsubscription outcomes remove the stored MSISDN; success broadcasts false and
        // failure broadcasts true.
        mPreferenceUtil.removeValue("PREFERENCE_MSISDN");
        broadcastResult(false, null);
        mView.finishWebFlow();
    }

    @Override
    @JavascriptInterface
    public void onUnSubscriptionFailed() {
        KiwiRequestManager.trackEvent("EVENT_SUBSCRIPTION_FAILED");
        LogUtils.LOGI(TAG, "User couldn't cancel the subscription");
        mPreferenceUtil.removeValue("PREFERENCE_MSISDN");
        broadcastResult(true, null);
        mView.finishWebFlow();
    }

    protected void saveMsisdn() {
        LogUtils.LOGI(TAG, "Saving user's msisdn.");
        // Country-aware formatting is used when a country was given; otherwise the SDK's default
        // formatting is used.
        if (mCountry != null) {
            mPreferenceUtil.writeLong("PREFERENCE_MSISDN", CarrierBillingSDK.getFormattedMsisdn(mCountry));
        } else {
            mPreferenceUtil.writeLong("PREFERENCE_MSISDN", CarrierBillingSDK.getFormattedMsisdn());
        }
    }

    @Override
    public void checkUserSubscriptionAndRedirectIfNecessary() {
        // If the SKU is already purchased, the view moves to Kiwi validation; otherwise a page
        // load is requested. Errors fall through to the callback's default handling.
        KiwiRequestManager.syncAndCheckUserSubscriptions(false, mContext, mKiwiSku, new CheckSubscriptionCallback() {
            @Override
            public void onSuccess(boolean purchased) {
                if (purchased) {
                    mView.launchKiwiValidation();
                } else {
                    mView.loadUrl();
                }
            }

            @Override
            public void onError() {
                super.onError();
            }
        });
    }
}
