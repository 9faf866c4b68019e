package com.telrivia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManager.CallPromise;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kiwi.server.KiwiStandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: under Robolectric it starts the Kiwi stand-in server, boots the app
 * (MainApplication, then the launcher MainActivity, which starts the React Native host) and reads
 * lines from standard input:
 * <pre>
 *   Utils.getLocale()                      a JavaScript call to a native module; its promise is printed
 *   RNKiwi.subscribe(1, "5511987654321")   activities it starts are launched as Android would
 *   Android.onSubscriptionFailed()         the web screen on top calls its "Android" interface
 *   type 123456                            enters the text in the input dialog on top and submits it
 *   close                                  presses the input dialog's close button
 *   back, home                             presses back on the screen on top; leaves the app and comes back
 * </pre>
 * It prints Android's log (unless robolectric.logging says otherwise), each toast, each input
 * dialog that opens and a refused field's error.
 * Run: mvn -B -q test-compile exec:java &lt; calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private static final Pattern CALL = Pattern.compile("\\s*(\\w+)\\.(\\w+)\\((.*)\\)\\s*;?\\s*");
    private static final ObjectMapper ARGUMENTS = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, JsonReadFeature.ALLOW_SINGLE_QUOTES).build();

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<CallPromise> pending = new ArrayList<>();
    private int toastsShown;
    private Dialog dialogShown;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("robolectric.logging") == null) {
            System.setProperty("robolectric.logging", "stdout");
        }
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        boot();
        settle(null, 1000);
        System.out.println("App started; type calls, one a line.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                try {
                    run(line.trim());
                } catch (Exception e) {
                    System.out.println(line.trim() + " failed: " + e);
                }
            }
        }
    }

    /** Starts the Kiwi stand-in server and the app's launcher activity (the React Native host). */
    public void boot() throws Exception {
        KiwiStandInServer.start();
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
    }

    public ReactInstanceManager host() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactInstanceManager();
    }

    /** Runs one input line and waits briefly for what it sets off; returns the call's promise, if any. */
    public CallPromise run(String line) throws Exception {
        CallPromise promise = null;
        if (line.equals("type") || line.startsWith("type ")) {
            type(line.substring(4).trim());
        } else if (line.equals("close")) {
            inputDialog().findViewById(com.drabeza.carrierbilling.R.id.mcb_input_dialog_button_close).performClick();
        } else if (line.equals("back")) {
            top().onBackPressed();
        } else if (line.equals("home")) {
            ActivityController<? extends Activity> screen = screens.get(screens.size() - 1);
            screen.pause().stop();
            screen.restart().resume();
        } else if (line.startsWith("Android.")) {
            callWebScreen(line);
        } else {
            promise = host().call(line);
        }
        settle(promise, promise != null || pending.size() > 0 ? 3000 : 300);
        return promise;
    }

    /** The activity on top. */
    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /**
     * Idles the main looper, launches the activities started meanwhile and closes finished ones,
     * until the promise (or one pending before) settles, an activity waits for its user, or the
     * time is up.
     */
    public void settle(CallPromise promise, long millis) throws InterruptedException {
        if (promise != null) {
            pending.add(promise);
        }
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (launchStartedActivities()) {
                end = Math.min(end, System.currentTimeMillis() + 1000);
            }
            if (pending.removeIf(CallPromise::isSettled)) {
                end = System.currentTimeMillis() + 200;
            }
            showMessages();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        showMessages();
    }

    /** Prints a new toast and an input dialog that has opened. */
    private void showMessages() {
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogShown && dialog.isShowing()) {
            dialogShown = dialog;
            TextView label = dialog.findViewById(com.drabeza.carrierbilling.R.id.mcb_input_dialog_label);
            if (label != null) {
                System.out.println("dialog: " + label.getText());
            }
        }
    }

    private boolean launchStartedActivities() {
        boolean launched = false;
        // As Android does, the screen below one on top is paused and stopped while it is covered.
        for (int i = screens.size() - 1; i > 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> closed = screens.remove(i);
                if (i == screens.size()) {
                    closed.pause();
                    screens.get(i - 1).restart().resume();
                    closed.stop();
                }
                closed.destroy();
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
                below.pause();
                screens.add(Robolectric.buildActivity(screen, intent).setup());
                below.stop();
                System.out.println("started " + screen.getSimpleName());
                launched = true;
            } catch (ClassNotFoundException e) {
                System.out.println("can't start " + intent);
            }
        }
        return launched;
    }

    /** The page in the web screen on top calls window.Android.method(args) (on WebView's bridge thread). */
    private void callWebScreen(String line) throws Exception {
        WebView webView = find(top().getWindow().getDecorView(), WebView.class);
        final Object android = webView == null ? null : shadowOf(webView).getJavascriptInterface("Android");
        Matcher matcher = CALL.matcher(line);
        if (android == null || !matcher.matches()) {
            throw new IllegalStateException("no web screen with an Android interface on top, or not Android.method(args)");
        }
        List<?> values = ARGUMENTS.readValue("[" + matcher.group(3) + "]", List.class);
        for (final Method method : android.getClass().getMethods()) {
            if (method.getName().equals(matcher.group(2)) && method.isAnnotationPresent(JavascriptInterface.class)
                    && method.getParameterTypes().length == values.size()) {
                final Object[] arguments = new Object[values.size()];
                for (int i = 0; i < arguments.length; i++) {
                    Object value = values.get(i);
                    arguments[i] = method.getParameterTypes()[i] == String.class && value != null ? String.valueOf(value) : value;
                }
                final Exception[] failure = new Exception[1];
                Thread bridge = new Thread(() -> {
                    try {
                        method.invoke(android, arguments);
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }, "JavaBridge");
                bridge.start();
                while (bridge.isAlive()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    bridge.join(20);
                }
                if (failure[0] != null) {
                    throw failure[0];
                }
                return;
            }
        }
        throw new IllegalArgumentException("the Android interface has no " + matcher.group(2) + " taking " + values.size());
    }

    /** Enters text into the input dialog on top and presses submit; a refused field shows its error. */
    private void type(String text) {
        Dialog dialog = inputDialog();
        EditText field = dialog.findViewById(com.drabeza.carrierbilling.R.id.mcb_input_dialog_text);
        field.setText(text);
        dialog.findViewById(com.drabeza.carrierbilling.R.id.mcb_input_dialog_button_submit).performClick();
        if (dialog.isShowing() && field.getError() != null) {
            System.out.println("error: " + field.getError());
        }
    }

    private Dialog inputDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no input dialog on top");
        }
        return dialog;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
