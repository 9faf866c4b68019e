/*
 * Base activity that, on creation, applies the language and country configured in
 * CarrierBillingSDK to its resources and records the language code in mLocaleCode. It also gives
 * subclasses two manifest lookups: the activity's label for the action bar title, and an
 * application key from the app's meta-data.
 */
package com.drabeza.carrierbilling.presentation.base;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.drabeza.carrierbilling.CarrierBillingSDK;
import com.drabeza.carrierbilling.util.LogUtils;

import java.util.Locale;

/**
 * Base class for all Activities.
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    public enum FlowType {
        ACCOUNT, LEGACY
    }
    protected static final String TAG = LogUtils.defaultTag();

    protected String mLocaleCode;

    protected abstract void getExtras();

    protected abstract void findViews();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so a subclass that loads layouts or strings after
        // calling this onCreate gets the configured locale.
        setLocale();
    }

    protected void refreshToolbarTitle() {
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                // labelRes is the label resource declared for this activity in the manifest; with
                // no action bar the title is left unchanged.
                ab.setTitle(activityInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LOGE(TAG, "Error while getting activity info.", e);
        }
    }

    private void setLocale() {
        final String language = CarrierBillingSDK.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            this.mLocaleCode = language;

            final String country = CarrierBillingSDK.getCountry();
            // For example, language "es" with country "AR" gives Locale("es", "AR"), and an empty
            // country gives Locale("es").
            final Locale locale = (!TextUtils.isEmpty(country)) ? new Locale(language, country) : new Locale(language);

            Locale.setDefault(locale);

            final Configuration config = new Configuration();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
            } else {
                //noinspection deprecation
                config.locale = locale;
            }

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        } else {
            // With no SDK language, nothing is changed and mLocaleCode takes the language of the
            // current resource configuration.
            this.mLocaleCode = getResources().getConfiguration().locale.getLanguage();
        }
    }

    @NonNull
    protected String getKiwiApplicationKey() {
        String kiwiApplicationKey = "";
        try {
            // Falls back to the empty default when the key is absent; if the app declares no
            // meta-data, metaData is null and the NullPointerException caught below leaves the
            // same default.
            kiwiApplicationKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.drabeza.kiwi.sdk.applicationKey", "");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LOGE(TAG, "Failed to load meta-data: NameNotFoundException.", e);
        } catch (NullPointerException e) {
            LogUtils.LOGE(TAG, "Failed to load meta-data: NullPointerException.", e);
        }
        return kiwiApplicationKey;
    }
}
