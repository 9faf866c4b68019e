/*
 * Runs the screen where a gift card code, and in some flows a PIN, is entered and redeemed.
 * onCreate reads the flow type from the intent and picks a presenter: GiftCardPresenter for
 * LEGACY, or GiftCardKiwiAccountingPresenter built with the MSISDN and carrier id. It then styles
 * the views and either shows the gift card dialog itself or lets the presenter start. Dialog
 * results come back through onInput and onCancel, which route to the presenter by flow type. The
 * presenter calls back into the view methods, and finishRedemptionFlow clears the
 * PREFERENCE_PIN_PENDING flag, broadcasts the outcome and closes the activity.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.giftcard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.drabeza.carrierbilling.CarrierBillingSDK;
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.PinInputProperties;
import com.drabeza.carrierbilling.business.model.SdkProperties;
import com.drabeza.carrierbilling.presentation.base.BaseActivity;
import com.drabeza.carrierbilling.presentation.dialogs.InputDialog;
import com.drabeza.carrierbilling.presentation.kiwiflow.AbstractKiwiValidationActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.presenter.GiftCardKiwiAccountingPresenter;
import com.drabeza.carrierbilling.presentation.kiwiflow.presenter.GiftCardPresenter;
import com.drabeza.carrierbilling.util.BroadcastUtil;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.carrierbilling.util.LogUtils;
import com.drabeza.carrierbilling.util.PreferenceUtil;
import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * Activity for insert the gift card pin and pay
 */
public class GiftCardActivity extends AbstractKiwiValidationActivity
        implements GiftCardContract.View, InputDialog.InputDialogCallbacks {

    private final String TAG = LogUtils.makeLogTag(GiftCardActivity.class);

    private View mContainer;
    private ProgressBar mProgressBar;
    private InputDialog mInputDialog;
    private PreferenceUtil mPreferenceUtil;

    private GiftCardContract.Presenter<GiftCardContract.View> mPresenter;
    /**
     * Defaults to LEGACY; getExtras replaces it from the intent and falls back to LEGACY when the
     * extra is absent.
     */
    private BaseActivity.FlowType mFlowType = BaseActivity.FlowType.LEGACY;
    /**
     * Only read in the ACCOUNT flow, where -1 from getExtras marks a missing extra.
     */
    private long mMsisdn;
    private long mCarrierId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the presenter is chosen, because mFlowType, mMsisdn and mCarrierId are
        // read below.
        getExtras();

        // Views must be bound before the colour styling and the Glide target, which dereference
        // mContainer and mProgressBar.
        findViews();

        mPreferenceUtil = new PreferenceUtil(this);

        if (mFlowType == BaseActivity.FlowType.LEGACY) {
            mPresenter = new GiftCardPresenter();
        } else {
            // Any non-LEGACY flow type takes this branch, and it passes the MSISDN and carrier id
            // read from the intent.
            mPresenter = new GiftCardKiwiAccountingPresenter(mMsisdn, mCarrierId);
        }
        mPresenter.attachView(this);

        // A missing configuration or a colour string that Color.parseColor rejects lands in the
        // catch, leaving the default colours in place.
        try {
            SdkProperties sdkProperties = ConfigHelper.getSdkProperties();
            mProgressBar.getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor(sdkProperties.getSpinnerColor()), PorterDuff.Mode.SRC_IN);
            mContainer.setBackgroundColor(Color.parseColor(sdkProperties.getBackgroundColor()));
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "No color scheme found. Please add sdk configuration to your json config file.");
        }

        // The image path is the SDK config path joined with a name from string resources. When the
        // image loads, it replaces the solid background colour set above.
        Glide.with(GiftCardActivity.this.getApplicationContext())
                .load(CarrierBillingSDK.getConfigFilePath()
                        + GiftCardActivity.this.getApplicationContext().getResources()
                        .getString(com.drabeza.carrierbilling.R.string.cb_image_background))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mContainer.setBackground(resource);
                    }
                });

        // LEGACY opens the gift card dialog at once, while other flows let the presenter decide
        // which dialog comes first.
        if (mFlowType == BaseActivity.FlowType.LEGACY) {
            // Show the gift card input dialog
            showGiftCardInputDialog();
        } else {
            mPresenter.initGiftCardFlow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The Kiwi session is open only while the activity is visible, from onStart until onStop.
        KiwiRequestManager.startSession(this);
    }

    @Override
    protected void onStop() {
        KiwiRequestManager.stopSession(this);

        super.onStop();
    }

    @Override
    protected void findViews() {
        mContainer = findViewById(com.drabeza.carrierbilling.R.id.kiwi_validation_view_root);
        mProgressBar = (ProgressBar) findViewById(com.drabeza.carrierbilling.R.id.kiwi_validation_progress_feedback);
    }

    @Override
    protected void getExtras() {
        Intent intent = getIntent();
        try {
            // The cast fails with ClassCastException if the extra is not a FlowType, which the
            // catch below turns into finish().
            mFlowType = (BaseActivity.FlowType) intent.getSerializableExtra("EXTRA_FLOW_TYPE");
            if (mFlowType == null) {
                mFlowType = BaseActivity.FlowType.LEGACY;
            }
            if (mFlowType == BaseActivity.FlowType.ACCOUNT) {
                mMsisdn = intent.getLongExtra("KEY_EXTRA_MSISDN", -1L);
                if (mMsisdn == -1L) {
                    LogUtils.LOGE(TAG, "There is no extra called 'MSISDN_EXTRA' in the intent.");
                    finish();
                }
                mCarrierId = intent.getLongExtra("KEY_EXTRA_CARRIER", -1L);
                if (mCarrierId == -1L) {
                    LogUtils.LOGE(TAG, "There is no extra called 'CARRIER_EXTRA' in the intent.");
                    finish();
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "There are extras missing from the intent.");
            finish();
        }
    }

    @Override
    public void finishRedemptionFlow(boolean success, Subscription subscription) {
        // Clear the pending pin state
        mPreferenceUtil.writeBoolean("PREFERENCE_PIN_PENDING", false);
        // The subscription may be null, as when onCancel reports failure.
        BroadcastUtil.broadcastSubscriptionStatus(this, success, subscription);

        finish();
    }

    @Override
    public void finishRedemptionFlow(KiwiAccount kiwiAccount, Long referenceCode) {
        mPreferenceUtil.writeBoolean("PREFERENCE_PIN_PENDING", false);
        // Account flow result: the account and reference code are broadcast, and both are null
        // when the user cancels.
        BroadcastUtil.broadcastAccountSignInById(this, kiwiAccount, referenceCode);

        finish();
    }

    @Override
    public void showGiftCardInputDialog() {
        PinInputProperties args = new PinInputProperties();
        args.setInputType(PinInputProperties.InputType.GIFT_CARD);

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PIN_INPUT_PROPERTIES", args);

        mInputDialog = InputDialog.newInstance(bundle);
        mInputDialog.show(getFragmentManager(), "InputDialog");
    }

    @Override
    public void showPinInputDialog() {
        // The pending flag is stored in preferences, so it remains set until onInput or a
        // finishRedemptionFlow call clears it.
        mPreferenceUtil.writeBoolean("PREFERENCE_PIN_PENDING", true);

        PinInputProperties args = new PinInputProperties();
        args.setInputType(PinInputProperties.InputType.PIN);

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PIN_INPUT_PROPERTIES", args);

        mInputDialog = InputDialog.newInstance(bundle);
        mInputDialog.show(getFragmentManager(), "InputDialog");
    }

    @Override
    public void hideGiftCardInputDialog() {
        mInputDialog.dismiss();
    }

    @Override
    public void hideLoading() {
        // runOnUiThread posts the visibility change to the main thread, so these view methods can
        // be called from any thread.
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
    public void showPinError(final @StringRes int stringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GiftCardActivity.this, stringId, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCancel() {
        // Cancelling the dialog ends the flow as a failure, using the finish variant that matches
        // the flow type.
        if (mFlowType == BaseActivity.FlowType.ACCOUNT) {
            finishRedemptionFlow(null, null);
        } else {
            finishRedemptionFlow(false, null);
        }
    }

    @Override
    public void onInput(String input, String reference) {
        // Clear the pending pin state
        mPreferenceUtil.writeBoolean("PREFERENCE_PIN_PENDING", false);

        // LEGACY redeems the raw input directly with this activity as context, while other flows
        // hand both the input and the dialog's reference to the presenter.
        if (mFlowType == BaseActivity.FlowType.LEGACY) {
            mPresenter.redeemGiftCard(this, input);
        } else {
            mPresenter.finishedInputDialog(input, reference);
        }
    }

}
