/*
 * Runs the restoration step of the Kiwi validation flow. It reads the carrier, country and MSISDN
 * from the launch extras, then lets a KiwiValidationPresenter either check the user's
 * subscriptions or authenticate a PIN typed into an InputDialog. The presenter drives the screen
 * back through the view methods here: loading, the PIN prompt, the PIN error, the handoff to the
 * subscription flow and finishing. A PREFERENCE_PIN_PENDING flag in preferences survives
 * recreation: it is set when the PIN dialog opens and cleared when the flow finishes or hands off,
 * and onCreate uses it to reopen the prompt instead of checking again. Each exit path in this
 * class broadcasts a subscription status before finish, except a successful handoff to the
 * subscription flow.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.restoration;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.drabeza.carrierbilling.CarrierBillingSDK;
import com.drabeza.carrierbilling.R;
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.Country;
import com.drabeza.carrierbilling.business.model.PinInputProperties;
import com.drabeza.carrierbilling.exception.CarrierBillingSdkNotInitializedException;
import com.drabeza.carrierbilling.exception.CarrierConfigurationNotFoundException;
import com.drabeza.carrierbilling.exception.CarrierNotFoundException;
import com.drabeza.carrierbilling.exception.ConfigurationFileNotUpdatedException;
import com.drabeza.carrierbilling.presentation.dialogs.InputDialog;
import com.drabeza.carrierbilling.presentation.kiwiflow.AbstractKiwiValidationActivity;
import com.drabeza.carrierbilling.presentation.kiwiflow.presenter.KiwiValidationPresenter;
import com.drabeza.carrierbilling.util.BroadcastUtil;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.carrierbilling.util.LogUtils;
import com.drabeza.carrierbilling.util.PreferenceUtil;
import com.drabeza.kiwi.sdk.api.model.Subscription;

/**
 * Represents the Restoration Flow
 */
public class RestorationActivity extends AbstractKiwiValidationActivity implements RestorationContract.View, InputDialog.InputDialogCallbacks {

    /**
     * Copied from the serialized carrier when one is passed; otherwise read from the
     * KEY_EXTRA_NAME extra and used as the key to look the carrier up.
     */
    protected Integer mCarrierId;
    protected Long mMsisdn;
    protected Carrier mCarrier;
    protected Country mCountry;
    protected String mKiwiApplicationInstalledID;
    protected String mKiwiUserId;
    /**
     * Read by launchSubscriptionFlow to choose between handing over to the SDK subscription flow
     * and ending with an unauthenticated result.
     */
    protected boolean mRedirectToSubscriptionFlow;
    protected String mKiwiApplicationKey;

    private ProgressBar mProgressBar;
    private View mContainer;
    private PreferenceUtil mPreferenceUtil;

    private final String TAG = LogUtils.makeLogTag(RestorationActivity.class);


    /**
     * Created in onCreate only after a carrier is known, so it stays null when onCreate returns
     * early.
     */
    private RestorationContract.Presenter mPresenter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out also clears the pending-PIN flag and broadcasts an unauthenticated status,
        // so the caller still receives a result.
        finishKiwiValidationFlow(false, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before the carrier check below, because mCarrier comes only from
        // them.
        getExtras();
        findViews();
        mPreferenceUtil = new PreferenceUtil(this);
        // With no extras, or an ID that ConfigHelper cannot resolve, mCarrier stays null; the flow
        // then ends with an unauthenticated broadcast and no presenter is created.
        if (mCarrier == null) {
            LogUtils.LOGE(TAG, "Carrier not found in configuration file. Check the file");
            finishKiwiValidationFlow(false, null);
            return;
        }
        mPresenter = new KiwiValidationPresenter(mMsisdn, mCarrier, mCountry, this);
        mPresenter.attachView(this);
        //set background
        Glide.with(getApplicationContext()).load(CarrierBillingSDK.getConfigFilePath() + getApplicationContext().getResources().getString(R.string.cb_image_background)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
                                                                                                                                                                                                                                 @Override
                                                                                                                                                                                                                                 public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                                                                                                                                                                                                                                     // Runs once Glide has loaded the background image.
                                                                                                                                                                                                                                     // Its path is the SDK config file path joined with
                                                                                                                                                                                                                                     // the cb_image_background string resource, and it is
                                                                                                                                                                                                                                     // cached on disk.
                                                                                                                                                                                                                                     mContainer.setBackground(drawable);
                                                                                                                                                                                                                                 }
                                                                                                                                                                                                                             }
        );//end glide loading background
        // A true value means a PIN prompt was opened earlier and never answered, so the prompt is
        // shown again instead of the subscription check.
        if (mPreferenceUtil.readBoolean("PREFERENCE_PIN_PENDING")) {
            // The fragment manager can already hold a restored dialog under the InputDialog tag;
            // showing the dialog only when none is found avoids a second copy.
            if (getFragmentManager().findFragmentByTag("InputDialog") == null) {
                showPinInputDialog();
            }
        } else {
            mPresenter.checkUserSubscriptions(false, true, false, this, mMsisdn);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mRedirectToSubscriptionFlow = extras.getBoolean("EXTRA_REDIRECT_TO_SUBSCRIPTION_FLOW");
            // Bundle.getLong returns 0 when the extra is missing, so mMsisdn is never null once
            // extras exist.
            mMsisdn = extras.getLong("KEY_EXTRA_MSISDN");
            mKiwiApplicationInstalledID = extras.getString("EXTRA_SUBSCRIPTION_STATE");
            mKiwiUserId = extras.getString("EXTRA_USER_ID");
            // A serialized carrier takes priority. Otherwise the ID from KEY_EXTRA_NAME (0 if
            // absent) is resolved through ConfigHelper, which may return null.
            if (extras.containsKey("KEY_EXTRA_CARRIER")) {
                mCarrier = (Carrier) extras.getSerializable("KEY_EXTRA_CARRIER");
                if (mCarrier != null) {
                    mCarrierId = mCarrier.getCarrierId();
                }
            } else {
                mCarrierId = extras.getInt("KEY_EXTRA_NAME");
                mCarrier = ConfigHelper.getCarrierById(mCarrierId);
            }
            // The country is derived from the carrier's country code, so it stays null whenever no
            // carrier was found.
            if (mCarrier != null) {
                mCountry = ConfigHelper.getCountryByCode(mCarrier.getCountryCode());
            }
            // An explicit application key extra wins; otherwise the inherited
            // getKiwiApplicationKey supplies the key.
            if (extras.containsKey("EXTRA_APPLICATION_KEY")) {
                this.mKiwiApplicationKey = extras.getString("EXTRA_APPLICATION_KEY");
            } else {
                this.mKiwiApplicationKey = getKiwiApplicationKey();
            }
        }
    }

    @Override
    protected void findViews() {
        mContainer = findViewById(R.id.kiwi_validation_view_root);
        mProgressBar = (ProgressBar) findViewById(R.id.kiwi_validation_progress_feedback);
    }

    @Override
    public void finishKiwiValidationFlow(boolean userAuthenticated, Subscription subscription) {
        // The flag is cleared first so that the next launch of this activity starts with a
        // subscription check rather than the PIN dialog.
        mPreferenceUtil.writeBoolean("PREFERENCE_PIN_PENDING", false);
        BroadcastUtil.broadcastSubscriptionStatus(this,userAuthenticated,subscription);
        finish();
    }

    @Override
    public void showPinInputDialog() {
        // The flag is set before the dialog is shown, so a recreated activity reopens the prompt
        // from onCreate.
        mPreferenceUtil.writeBoolean("PREFERENCE_PIN_PENDING", true);
        PinInputProperties properties = new PinInputProperties();
        properties.setInputType(PinInputProperties.InputType.PIN);
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_PIN_INPUT_PROPERTIES", properties);
        // The InputDialog tag is the one onCreate searches for. The dialog reports back through
        // onInput and onCancel.
        InputDialog.newInstance(arguments).show(getFragmentManager(), "InputDialog");
    }

    @Override
    public void showPinError() {
        // Posted to the UI thread so that a caller on any thread can show the toast.
        RestorationActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RestorationActivity.this, com.drabeza.carrierbilling.R.string.mcb_input_dialog_pincode_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void launchSubscriptionFlow() {
        mPreferenceUtil.writeBoolean("PREFERENCE_PIN_PENDING", false);
        // With redirection on, the SDK subscription flow is launched and this activity closes. A
        // launch error is logged, shown and broadcast as unauthenticated before finish. With
        // redirection off, the flow ends unauthenticated.
        if (mRedirectToSubscriptionFlow) {
            try {
                CarrierBillingSDK.launchSubscriptionFlow(mMsisdn, mCarrier.getCarrierId());
            } catch (CarrierBillingSdkNotInitializedException | ConfigurationFileNotUpdatedException | CarrierNotFoundException | CarrierConfigurationNotFoundException e) {
                LogUtils.LOGE(TAG, "An error ocurred launching the subscription flow", e);
                Toast.makeText(this, getString(R.string.mcb_error_restoration_flow), Toast.LENGTH_LONG).show();
                BroadcastUtil.broadcastSubscriptionStatus(this, false, null);
            }
            finish();
        } else {
            finishKiwiValidationFlow(false, null);
        }

    }

    @Override
    public void hideLoading() {
        // Wrapped in runOnUiThread so the progress bar can be hidden from any thread; showLoading
        // below does the same.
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
    public void onCancel() {
        // Dismissing the PIN dialog ends the flow with an unauthenticated result.
        finishKiwiValidationFlow(false, null);
    }

    @Override
    public void onInput(String value, String extra) {
        // The entered PIN is handed to the presenter for authentication; the dialog's second value
        // is not passed on.
        mPresenter.authenticateWithPinCode(value);
    }
}
