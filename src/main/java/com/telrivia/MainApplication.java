/*
 * Lists the React Native packages for the navigation host, initialises the Swrve SDK and reports
 * session start and end from activity lifecycle callbacks. Tracking stays off until twelve seconds
 * after the latest activity start; a single-thread scheduled executor flips isTrackingReady, and
 * only after that does a stop end a session and the next resume start one. If Swrve setup throws,
 * onCreate returns early and no callbacks are registered, so they never touch a null swrveManager.
 */
package com.telrivia;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.aquto.rn.kochava.RNKochavaPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.corbt.keepawake.KCKeepAwakePackage;
import com.dcpi.swrvemanager.SwrveManager;
import com.facebook.react.ReactPackage;
import com.geektime.rnonesignalandroid.ReactNativeOneSignalPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.idehub.Billing.InAppBillingBridgePackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.microsoft.codepush.react.CodePush;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.controllers.ActivityCallbacks;
import com.wix.interactable.Interactable;

import io.privatia.RNSwrvePackage;
import io.privatia.kiwi.RNKiwiPackage;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MainApplication extends NavigationApplication {
    /**
     * Volatile because the executor thread writes it while lifecycle callbacks on the main thread
     * read it.
     */
    private volatile boolean isTrackingReady = false;
    SwrveManager swrveManager;
    /**
     * Read and written only in lifecycle callbacks, which run on the main thread.
     */
    private boolean isSessionEnded;
    /**
     * Pending readiness task; replaced on every activity start until tracking is ready.
     */
    ScheduledFuture future;
    /**
     * Created lazily on the first activity start and reused after that.
     */
    ScheduledExecutorService executor;


    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext so classes in secondary dex files can load before onCreate
        // uses them.
        MultiDex.install(this);
    }

    /**
     * The Kochava package receives isDebug(), which is always false here.
     */
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new LottiePackage(),
                new RNI18nPackage(),
                new VectorIconsPackage(),
                new ReactVideoPackage(),
                new KCKeepAwakePackage(),
                new OrientationPackage(),
                new ReactNativeOneSignalPackage(),
                new CodePush(getString(R.string.codepush_deployment_key), getApplicationContext(), false),
                new RNKiwiPackage(getString(R.string.kiwi_config_url)),
                new RNFetchBlobPackage(),
                new InAppBillingBridgePackage(),
                new CustomModulesPackage(),
                new LinearGradientPackage(),
                new Interactable(),
                new RNSwrvePackage(),
                new RNKochavaPackage(getString(R.string.kochava_app_id), isDebug()),
                new RNDeviceInfo());
    }

    @Override
    public List<ReactPackage> createAdditionalReactPackages() {
        return getPackages();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // swrve stuff
        try {
            swrveManager = SwrveManager.createInstance(this);
            Integer swrveAppId = getResources().getInteger(R.integer.swrve_app_id);
            String swrveApiKey = getResources().getString(R.string.swrve_api_key);
            swrveManager.initWithAnalyticsKeySecret(swrveAppId, swrveApiKey);
        } catch (Exception e) {
            Log.e("OMD", "failed to initialize SwrveManager", e);
            // Skipping setActivityCallbacks here means no session tracking runs when Swrve could
            // not be set up.
            return;
        }


        setActivityCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Trace: start at 0s schedules readiness; a stop at 5s does nothing; at 12s
                // tracking becomes ready; the next stop ends a session and sets isSessionEnded;
                // the following resume starts a new one. The first resume after readiness starts
                // nothing, since isSessionEnded starts false.
                if ((isSessionEnded && isTrackingReady)) {
                    isSessionEnded = false;
                    swrveManager.getSDK().sessionStart();
                    Log.d("OMD", "tracking swrve session start");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!isTrackingReady) {
                    return;
                }
                isSessionEnded = true;
                swrveManager.getSDK().sessionEnd();
                Log.d("OMD", "tracking swrve session end");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (executor == null) {
                    executor = Executors.newSingleThreadScheduledExecutor();
                }
                if (isTrackingReady) {
                    return;
                }

                // Each start before readiness cancels the pending task and schedules a fresh one,
                // so the wait restarts: starts at 0s and 5s make tracking ready at 17s.
                if (future != null && !future.isCancelled()) {
                    future.cancel(true);
                }

                future = executor.schedule(new Runnable() {
                    @Override
                    public void run() {

                        Log.d("OMD", "tracking swrve ready");
                        isTrackingReady = true;
                    }
                }, 12, TimeUnit.SECONDS);
            }
        });
    }

    @Override
    public String getJSMainModuleName() {
        return "index";
    }
}
