/*
 * Runs a delayed check of the user's subscription. onStartCommand copies the SKU, pincode, MSISDN
 * and carrier from the start intent's extras into fields, then posts a task that fires two minutes
 * later. That task signs in with the pincode when enough data is present, and otherwise asks the
 * Kiwi SDK for the user's subscriptions. Both paths end in a package-restricted broadcast built by
 * BroadcastUtil, so callers learn the outcome through receivers, not by binding.
 */
package com.drabeza.carrierbilling.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.LoginResultStatus;
import com.drabeza.carrierbilling.util.BroadcastUtil;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.carrierbilling.util.PreferenceUtil;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.KiwiSDKBuilder;
import com.drabeza.kiwi.sdk.api.model.FetchSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;

import java.util.Set;

/**
 * Service that verifies if a user is subscribed to the specific SKU.
 *
 * <p>
 * This service waits for 2 minutes and then either signs the user in with the given pincode
 * or fetches the subscriptions through the KiwiSDK.
 * </p>
 */
public class SubscriptionStateService extends Service {
    private static final String TAG = "SubscriptionStateServic";

    /**
     * Delay before the check runs: 2 * 60 * 1000 = 120000 ms.
     */
    private static final long TWO_MINUTES = 2 * 60 * 1000;

    /**
     * These hold data from the latest start command. The delayed task reads them only when it
     * runs, so a later start command that arrives before the delay ends changes what an earlier
     * pending task uses.
     */
    private Carrier mCarrier;
    private String mMsisdn;
    private String mPincode;
    private String mSku;

    private KiwiSDK mKiwiSDK;
    private PreferenceUtil mPreferenceUtil;

    public SubscriptionStateService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "Creating");
        mKiwiSDK = KiwiSDKBuilder.create().withContext(getApplicationContext()).build();
        mPreferenceUtil = new PreferenceUtil(this);
        Log.e(TAG, "Created");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "Starting on command");
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            Log.e(TAG, "Extras not null");
            mSku = extras.getString("EXTRA_SKU");
            mPincode = extras.getString("EXTRA_PINCODE");
            mMsisdn = extras.getString("KEY_EXTRA_MSISDN");

            // A missing extra gives -1, and zero is skipped as well. Both leave mCarrier as it
            // was, which sends the task to the subscription fetch when it is still null.
            final int carrierId = extras.getInt("KEY_EXTRA_CARRIER", -1);
            if (carrierId > 0) {
                mCarrier = ConfigHelper.getCarrierById(carrierId);
            }

            // The MSISDN may also be sent as a long
            if (TextUtils.isEmpty(mMsisdn)) {
                // The MSISDN is read as a long only when the string form is absent or empty. For
                // example, 123456789L becomes "123456789", while the -1 default or any other
                // non-positive value leaves mMsisdn empty.
                final Long msisdn = extras.getLong("KEY_EXTRA_MSISDN", -1);
                if (msisdn > 0) {
                    mMsisdn = msisdn.toString();
                }
            }

            Log.e(TAG, "Posting delayed");
            // The no-argument Handler binds to the calling thread's looper, which is the main
            // thread for onStartCommand. Each start command that carries extras posts its own
            // task.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "Running Runnable");
                    // Sign-in needs a pincode, a digits-only MSISDN (performSignIn parses it with
                    // Long.parseLong) and a resolved carrier. For example, pincode 1234 with
                    // MSISDN 123456789 and carrier id 2 found signs in, while a missing pincode
                    // falls through to the fetch.
                    if (!TextUtils.isEmpty(mPincode) && !TextUtils.isEmpty(mMsisdn) && TextUtils.isDigitsOnly(mMsisdn) && mCarrier != null) {
                        performSignIn();
                    } else {
                        performFetchSubscriptions();
                    }
                }
            }, TWO_MINUTES);
        }
        Log.e(TAG, "Started");
        Log.e(TAG, "Started");
        // If the process is killed, the system restarts the service and redelivers this intent,
        // which posts a fresh two-minute delay.
        return START_REDELIVER_INTENT;
    }

    /**
     * On success the account is broadcast together with the SKU, so BroadcastUtil can attach the
     * matching active or trial subscription. On failure a null account is broadcast, and receivers
     * see a bundle without EXTRA_ACCOUNT.
     */
    private void performSignIn() {
        KiwiRequestManager.signInAccountWithPincode(
                Long.parseLong(mMsisdn), mCarrier.getCarrierId(),
                mPincode, new ResultCallback<KiwiAccount, LoginResultStatus>() {

                    @Override
                    public void onSuccess(@Nullable KiwiAccount value) {
                        BroadcastUtil.broadcastAccountSignIn(getApplicationContext(), value, mSku);
                    }

                    @Override
                    public void onError(@Nullable LoginResultStatus errorStatus) {
                        BroadcastUtil.broadcastAccountSignIn(getApplicationContext(), null);
                    }
                });
    }

    private void performFetchSubscriptions() {
        mKiwiSDK.subscription().fetchSubscriptions(new FetchSubscriptionsListener() {
            @Override
            public void onSuccess(Set<Subscription> subscriptions) {
                Log.e(TAG, "Fetch Subscription Success");
                if (!subscriptions.isEmpty()) {
                    Log.e(TAG, "Set not empty");
                    for (Subscription s : subscriptions) {
                        // The first subscription in the set's iteration order whose SKU matches
                        // and whose status is ACTIVE or TRIAL is reported; no other status counts.
                        if (s.getSku().equals(mSku) && (s.getSubscriptionStatus().equals(SubscriptionStatus.ACTIVE) || s.getSubscriptionStatus().equals(SubscriptionStatus.TRIAL))) {
                            Log.e(TAG, "Found SKU");
                            BroadcastUtil.broadcastSubscriptionStatus(getApplicationContext(), true, s);
                            return;
                        }
                    }
                    // No match reports NOK without a subscription extra, the same broadcast sent
                    // for an empty set or an error.
                    BroadcastUtil.broadcastSubscriptionStatus(getApplicationContext(), false, null);
                } else {
                    Log.e(TAG, "Set empty");
                    Log.e(TAG, "Posting to broadcast");

                    BroadcastUtil.broadcastSubscriptionStatus(getApplicationContext(), false, null);
                }
            }

            @Override
            public void onError() {
                // A failed fetch also removes the stored MSISDN preference before reporting NOK.
                mPreferenceUtil.removeValue("PREFERENCE_MSISDN");
                Log.e(TAG, "Fetch Subscription Error");
                BroadcastUtil.broadcastSubscriptionStatus(getApplicationContext(), false, null);
            }
        });
    }
}
