// Stand-in for the Swrve manager library (com.dcpi.swrvemanager; the Swrve analytics service isn't served): keeps and logs what it is given.
package com.dcpi.swrvemanager;

import android.content.Context;
import android.util.Log;

import com.dcpi.swrvemanager.analytics.ActionAnalytics;
import com.dcpi.swrvemanager.analytics.CurrencyGivenAnalytics;
import com.dcpi.swrvemanager.analytics.ErrorAnalytics;
import com.dcpi.swrvemanager.analytics.FailedReceiptAnalytics;
import com.dcpi.swrvemanager.analytics.FunnelStepsAnalytics;
import com.dcpi.swrvemanager.analytics.IAPAnalytics;
import com.dcpi.swrvemanager.analytics.NavigationActionAnalytics;
import com.dcpi.swrvemanager.analytics.PurchaseAnalytics;
import com.dcpi.swrvemanager.analytics.TimingAnalytics;
import com.swrve.sdk.Swrve;

import java.util.ArrayList;
import java.util.List;

public class SwrveManager {
    private static final String TAG = "SwrveManager";
    private static SwrveManager instance;
    private static boolean debugLogging;

    private final List<Object> analytics = new ArrayList<>();
    private int appId;
    private String apiKey;
    private Swrve sdk;

    public static SwrveManager createInstance(Context context) {
        instance = new SwrveManager();
        return instance;
    }

    public static SwrveManager getInstance() {
        return instance;
    }

    public static void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
        Log.d(TAG, "debug logging " + enabled);
    }

    public static boolean isDebugLogging() {
        return debugLogging;
    }

    public void initWithAnalyticsKeySecret(int appId, String apiKey) {
        this.appId = appId;
        this.apiKey = apiKey;
        sdk = new Swrve();
        Log.d(TAG, "initialized for app " + appId);
    }

    public int getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Swrve getSDK() {
        return sdk;
    }

    /** The analytics events logged so far, oldest first. */
    public List<Object> getAnalytics() {
        return analytics;
    }

    public void logIAPAction(IAPAnalytics analytic) {
        log(analytic);
    }

    public void logFailedReceiptAction(FailedReceiptAnalytics analytic) {
        log(analytic);
    }

    public void logPurchaseAction(PurchaseAnalytics analytic) {
        log(analytic);
    }

    public void logCurrencyGivenAction(CurrencyGivenAnalytics analytic) {
        log(analytic);
    }

    public void logTimingAction(TimingAnalytics analytic) {
        log(analytic);
    }

    public void logNavigationAction(NavigationActionAnalytics analytic) {
        log(analytic);
    }

    public void logAction(ActionAnalytics analytic) {
        log(analytic);
    }

    public void logFunnelAction(FunnelStepsAnalytics analytic) {
        log(analytic);
    }

    public void logErrorAction(ErrorAnalytics analytic) {
        log(analytic);
    }

    private void log(Object analytic) {
        analytics.add(analytic);
        Log.d(TAG, String.valueOf(analytic));
    }
}
