/*
 * Runs a Google Play subscription purchase for the SKU passed as EXTRA_SKU. onCreate reads the
 * SKU, styles the views, then creates GooglePlayKiwiPresenter, which is expected to call
 * startGooglePlayPurchaseFlow back. That method launches billing through KiwiRequestManager, and
 * onActivityResult routes results to it first. On success the subscription goes to the presenter,
 * and on error the flow ends through finishRedemptionFlow(false, null), which clears the
 * pending-PIN flag, broadcasts and finishes.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.googleplay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.drabeza.carrierbilling.CarrierBillingSDK;
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.callback.ResultCallback;
import com.drabeza.carrierbilling.business.model.SdkProperties;
import com.drabeza.carrierbilling.presentation.kiwiflow.AbstractKiwiValidationActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.presenter.GooglePlayKiwiPresenter;
import com.drabeza.carrierbilling.util.BroadcastUtil;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.carrierbilling.util.LogUtils;
import com.drabeza.carrierbilling.util.PreferenceUtil;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.SubscriptionResult;

/**
 * Activity for handling the Google Play flow
 */
public class GooglePlayKiwiActivity extends AbstractKiwiValidationActivity
        implements GooglePlayKiwiContract.View {

    private final String TAG = LogUtils.makeLogTag(getClass());

    /**
     * Intent extra key callers use to pass the subscription SKU.
     */
    public static final String SKU_EXTRA = "EXTRA_SKU";

    private View mContainer;
    private ProgressBar mProgressBar;
    private String mSku;
    private GooglePlayKiwiPresenter mPresenter;
    private PreferenceUtil mPreferenceUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtras();

        findViews();

        mPreferenceUtil = new PreferenceUtil(this);
        SdkProperties sdkProperties = ConfigHelper.getSdkProperties();
        // Colours are applied only when the properties and both colour strings are non-null, but a
        // malformed string still makes Color.parseColor throw.
        if (sdkProperties != null && sdkProperties.getSpinnerColor() != null &&
                sdkProperties.getBackgroundColor() != null) {
            mProgressBar.getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor(sdkProperties.getSpinnerColor()), PorterDuff.Mode.SRC_IN);
            mContainer.setBackgroundColor(Color.parseColor(sdkProperties.getBackgroundColor()));
        }

        // Background image from the config path plus a resource name; once loaded it replaces the
        // solid colour set above.
        Glide.with(GooglePlayKiwiActivity.this.getApplicationContext())
                .load(CarrierBillingSDK.getConfigFilePath()
                        + GooglePlayKiwiActivity.this.getApplicationContext().getResources()
                        .getString(com.drabeza.carrierbilling.R.string.cb_image_background))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mContainer.setBackground(resource);
                    }
                });

        // Called last so the views and mPreferenceUtil are ready when the presenter starts calling
        // back.
        initPresenter();
    }

    private void initPresenter() {
        mPresenter = new GooglePlayKiwiPresenter(mSku);
        mPresenter.attachView(this);
        mPresenter.initGooglePlayFlow();
    }

    @Override
    protected void getExtras() {
        Intent intent = getIntent();
        try {
            // getStringExtra returns null for a missing key, so mSku can reach the presenter as
            // null.
            mSku = intent.getStringExtra(SKU_EXTRA);
        } catch (Exception e) {
            Log.e(TAG, "There are extras missing from the intent.");
            finish();
        }
    }

    @Override
    protected void findViews() {
        mContainer = findViewById(com.drabeza.carrierbilling.R.id.kiwi_validation_view_root);
        mProgressBar = (ProgressBar) findViewById(com.drabeza.carrierbilling.R.id.kiwi_validation_progress_feedback);
    }

    @Override
    public void finishRedemptionFlow(boolean success, Subscription subscription) {
        // Clear the pending pin state
        mPreferenceUtil.writeBoolean("PREFERENCE_PIN_PENDING", false);
        // Sends the result, a success flag and a possibly null subscription, to listeners before
        // closing.
        BroadcastUtil.broadcastSubscriptionStatus(this, success, subscription);

        finish();
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // KiwiRequestManager gets the result first and returns true when it consumed it; other
        // request codes fall through to the default handling.
        if (!KiwiRequestManager.handleGooglePlayActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startGooglePlayPurchaseFlow(String sku) {
        // The spinner stays visible until one of the callbacks hides it.
        showLoading();

        KiwiRequestManager.launchGooglePlaySubscriptionFlow(sku, GooglePlayKiwiActivity.this,
                new ResultCallback<SubscriptionResult, Boolean>() {
            @Override
            public void onSuccess(@Nullable SubscriptionResult result) {
                hideLoading();

                // The presenter decides how the flow finishes with the purchased subscription.
                mPresenter.finishedPurchaseFlow(result.getSubscription());
            }

            @Override
            public void onError(@Nullable Boolean invalid) {
                hideLoading();

                // The flag only chooses the log message; both an error and an invalid purchase end
                // with a failure broadcast.
                if (!invalid) {
                    LogUtils.LOGE(TAG, "Google play purchase flow returned with error.");
                } else {
                    LogUtils.LOGE(TAG, "Google play purchase flow returned as invalid.");
                }
                finishRedemptionFlow(false, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; no presenter detach or other teardown happens here.
        super.onDestroy();
    }

}
