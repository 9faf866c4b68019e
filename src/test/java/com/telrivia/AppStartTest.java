/*
 * Checks the app's start. MainApplication sets up Swrve with the app id and API key from resources
 * before any activity exists. Booting MainActivity through AppLauncher shows a LinearLayout as
 * content, installs a new Crashlytics kit and registers four React modules and two view managers.
 * The remaining tests call the Utils module through AppLauncher.run, whose returned promise holds
 * the JavaScript result. They also check that Swrve sessions end on stop and start on resume only
 * after the application's scheduled task has run.
 */
package com.telrivia;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.dcpi.swrvemanager.SwrveManager;
import com.swrve.sdk.Swrve;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * boot must run before top, which reads the screen list that boot fills.
     */
    private final AppLauncher launcher = new AppLauncher();

    @Test
    public void startInitialisesSwrveThenTheSplashStartsCrashlyticsAndCreatesTheModules() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        SwrveManager swrve = SwrveManager.getInstance();
        // Checked before boot, so the application alone sets up Swrve.
        assertEquals(app.getResources().getInteger(R.integer.swrve_app_id), swrve.getAppId());
        assertEquals(app.getString(R.string.swrve_api_key), swrve.getApiKey());
        assertNotNull(swrve.getSDK());
        // Kept to show that boot installs a fresh Crashlytics kit instead of reusing this one.
        Crashlytics earlier = Fabric.getKit(Crashlytics.class);

        launcher.boot();

        assertTrue(((ViewGroup) launcher.top().findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
        assertNotNull(Fabric.getKit(Crashlytics.class));
        assertNotSame(earlier, Fabric.getKit(Crashlytics.class));
        assertEquals(new HashSet<>(Arrays.asList("RNConfig", "Utils", "RNKiwi", "RNSwrve")), launcher.host().getModules().keySet());
        assertEquals(2, launcher.host().getViewManagers().size());
    }

    @Test
    public void swrveSessionEndsWhenStoppedAndStartsWhenResumedOnceTrackingIsReady() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Swrve sdk = SwrveManager.getInstance().getSDK();
        // Before tracking is ready, stopping and resuming the splash makes no Swrve call at all.
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        splash.pause().stop().restart().resume();
        assertEquals(Collections.emptyList(), sdk.getCalls());

        ((Runnable) app.future).run(); // the 12 seconds are up
        // Once the task has run, this stop ends a session and the resume below starts one, in that
        // order.
        splash.pause().stop();
        splash.restart().resume();

        assertEquals(Arrays.asList("sessionEnd[]", "sessionStart[]"), sdk.getCalls());
    }

    @Test
    @Config(qualifiers = "es-rMX")
    public void utilsAnswersTheDeviceLocaleAndCountry() throws Exception {
        launcher.boot();
        // The locale joins the language and region of the es-rMX qualifier with a hyphen.
        assertEquals("es-MX", launcher.run("Utils.getLocale()").getValue());
        assertEquals("MX", launcher.run("Utils.getCountry()").getValue());
    }

    @Test
    public void utilsAnswersTheInstalledVersion() throws Exception {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Set on the package info before boot so that getVersion reads these values.
        info.versionName = "2.3.1";
        info.versionCode = 231;
        launcher.boot();

        Map<?, ?> version = (Map<?, ?>) launcher.run("Utils.getVersion()").getValue();

        assertEquals("2.3.1", version.get("appVersion"));
        // The build number comes back as an Integer, not as text.
        assertEquals(231, version.get("buildNumber"));
    }

    @Test
    public void utilsPaintsTheWindowBackground() throws Exception {
        launcher.boot();
        launcher.run("Utils.changeWindowBackgroundColor('#336699')");
        ColorDrawable background = (ColorDrawable) launcher.top().getWindow().getDecorView().getRootView().getBackground();
        assertEquals(Color.parseColor("#336699"), background.getColor());

        launcher.run("Utils.changeWindowBackgroundColor('#fff')"); // a colour the platform can't parse is refused
        // The refused colour leaves the earlier background in place.
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) launcher.top().getWindow().getDecorView().getRootView().getBackground()).getColor());
    }
}
