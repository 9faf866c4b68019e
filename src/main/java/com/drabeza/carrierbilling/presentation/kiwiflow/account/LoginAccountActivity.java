/*
 * Runs the account login by PIN: it reads the MSISDN and carrier id from the launching intent,
 * builds a presenter with them, and passes the PIN entered in the dialog back to that presenter. A
 * persisted PREFERENCE_PIN_PENDING flag records that a PIN was already requested, so a restarted
 * screen reopens the dialog instead of asking for a new PIN. Back, cancel and the presenter's
 * outcomes all leave through finish(KiwiAccount), which clears the flag and broadcasts the
 * account, or null when login did not succeed. A Kiwi request session is held open between onStart
 * and onStop.
 */
package com.drabeza.carrierbilling.presentation.kiwiflow.account;

import android.os.Bundle;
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
import com.drabeza.carrierbilling.business.KiwiRequestManager;
import com.drabeza.carrierbilling.business.model.KiwiAccount;
import com.drabeza.carrierbilling.business.model.PinInputProperties;
import com.drabeza.carrierbilling.presentation.dialogs.InputDialog;
import com.drabeza.carrierbilling.presentation.kiwiflow.AbstractKiwiValidationActivity;
import com.drabeza.carrierbilling.util.BroadcastUtil;
import com.drabeza.carrierbilling.util.PreferenceUtil;

public class LoginAccountActivity extends AbstractKiwiValidationActivity implements LoginAccountContract.View, InputDialog.InputDialogCallbacks {

    private LoginAccountContract.Presenter mPresenter;
    private Long mMsisdn;
    private Integer mCarrierId;
    private ProgressBar mProgressBar;
    private View mContainer;
    private PreferenceUtil mPreferenceUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before the presenter is built, and the views found before the
        // presenter's loading calls touch the progress bar.
        getExtras();
        findViews();
        mPreferenceUtil = new PreferenceUtil(this);

        mPresenter = new LoginAccountPresenter(mMsisdn, mCarrierId);
        mPresenter.attachView(this);

        // The background image is loaded from the SDK config path plus a file name from resources,
        // cached on disk, and set on the root view once ready.
        Glide.with(getApplicationContext()).load(CarrierBillingSDK.getConfigFilePath() + this.getApplicationContext().getResources().getString(com.drabeza.carrierbilling.R.string.cb_image_background)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                mContainer.setBackground(resource);
            }
        });

        // After re-creation the fragment manager may already have restored the dialog, so it is
        // shown only if no fragment with that tag exists.
        if (mPreferenceUtil.readBoolean("PREFERENCE_PIN_PENDING")) {
            if (getFragmentManager().findFragmentByTag(InputDialog.PIN_INPUT_DIALOG_TAG) == null) {
                showPinInputDialog();
            }
        } else {
            mPresenter.requestPinCodeFromKiwi();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back still broadcasts a sign-in with a null account and clears the pending
        // flag.
        finish(null);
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
    protected void findViews() {
        mContainer = findViewById(com.drabeza.carrierbilling.R.id.kiwi_validation_view_root);
        mProgressBar = (ProgressBar) findViewById(com.drabeza.carrierbilling.R.id.kiwi_validation_progress_feedback);
    }

    @Override
    public void hideLoading() {
        // Presenter callbacks may arrive off the main thread, so view changes are posted to it.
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
    protected void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys give 0 for both values, since getLong and getInt default to 0.
            mMsisdn = extras.getLong("KEY_EXTRA_MSISDN");
            mCarrierId = extras.getInt("KEY_EXTRA_NAME");
        }
    }

    @Override
    public void finish(KiwiAccount kiwiAccount) {
        mPreferenceUtil.writeBoolean("PREFERENCE_PIN_PENDING", false);
        BroadcastUtil.broadcastAccountSignIn(this, kiwiAccount);
        finish();
    }

    @Override
    public void showPinInputDialog() {
        // The flag is set before showing, so a re-created activity knows a PIN was already sent.
        mPreferenceUtil.writeBoolean("PREFERENCE_PIN_PENDING", true);

        final PinInputProperties pinInputProperties = new PinInputProperties();
        pinInputProperties.setInputType(PinInputProperties.InputType.PIN);

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PIN_INPUT_PROPERTIES", pinInputProperties);

        InputDialog.newInstance(bundle).show(getFragmentManager(), InputDialog.PIN_INPUT_DIALOG_TAG);
    }

    @Override
    public void showPinError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginAccountActivity.this, com.drabeza.carrierbilling.R.string.mcb_input_dialog_pincode_error, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * A cancel from the dialog, including its close icon, ends login with no account.
     */
    @Override
    public void onCancel() {
        finish(null);
    }

    @Override
    public void onInput(String text, String pSku) {
        // The SKU is ignored; only the PIN reaches the presenter.
        mPresenter.authenticateWithPinCode(text);
    }
}
