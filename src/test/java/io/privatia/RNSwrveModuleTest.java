/*
 * Calls each RNSwrve module method through the React host and checks what reached SwrveManager.
 * The new raw SDK calls come first, then the new analytics entries, joined with spaces by their
 * toString. Each CALLS row pairs a JavaScript call with the expected text, where an empty string
 * means nothing was sent. The rows run in order on one booted app, so the session rows depend on
 * those before them. Example: a second sessionEnd finds the session already ended and yields "".
 * The test ends by turning on debug logging.
 */
package io.privatia;

import com.dcpi.swrvemanager.SwrveManager;
import com.telrivia.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RNSwrveModuleTest {

    /** A JavaScript call, then what reaches Swrve: raw SDK calls, then the analytics event logged. */
    private static final String[][] CALLS = {
            {"RNSwrve.sessionStart()", ""}, // ignored: a session is running from the start
            {"RNSwrve.sessionEnd()", "sessionEnd[]"},
            {"RNSwrve.sessionEnd()", ""},
            {"RNSwrve.sessionStart()", "sessionStart[]"},
            {"RNSwrve.userUpdate({vip: true, level: 3, name: 'ana', tags: ['a']})", "userUpdate[{level=3.0, name=ana, vip=true}]"},
            {"RNSwrve.logIAPAction('gems', 0.99, 1, 'USD', 'tx1', 'rcpt', 7, null)", "iap[1, gems, 0.99, USD] IAPAnalytics[gems, 0.99, 1, USD, GOOGLE, rcpt, 7]"},
            {"RNSwrve.logIAPAction('gems', 0.99, 1, 'USD', 'tx1', 'rcpt', 7, {type: 'promo'})", "iap[1, gems, 0.99, USD] IAPAnalytics[gems, 0.99, 1, USD, GOOGLE, rcpt, 7, null, promo]"},
            {"RNSwrve.iap(2, 'gems', 1.5, 'EUR')", "iap[2, gems, 1.5, EUR]"},
            {"RNSwrve.iapPlay('gems', 1.5, 'EUR', 'data', 'sig')", "iapPlay[gems, 1.5, EUR, data, sig]"},
            {"RNSwrve.logFailedReceiptAction('tx1', 'rcpt')", "FailedReceiptAnalytics[tx1, rcpt]"},
            {"RNSwrve.purchase('sword', 'gold', 5, 2, 'blade', null)", "purchase[sword, gold, 5, 2] PurchaseAnalytics[sword, 5, gold, blade, 2]"},
            {"RNSwrve.purchase('sword', 'gold', 5, 2, 'blade', {level: 3.7, subtype: 's'})", "purchase[sword, gold, 5, 2] PurchaseAnalytics[sword, 5, gold, blade, 2, 3, null, null, s]"},
            {"RNSwrve.logCurrencyGivenAction('gold', 10, null)", "currencyGiven[gold, 10.0] CurrencyGivenAnalytics[gold, 10]"},
            {"RNSwrve.logCurrencyGivenAction('gold', 10, {context: 'quest', custom: {k: 1}})", "currencyGiven[gold, 10.0] CurrencyGivenAnalytics[gold, 10, null, quest, null, null, null, {k=1.0}]"},
            {"RNSwrve.logTimingAction(30, 'load', {stepNumber: 2})", "TimingAnalytics[30, load, 2]"},
            {"RNSwrve.logTimingAction(30, 'load', {stepName: 'net'})", "TimingAnalytics[30, load, null, net]"},
            {"RNSwrve.navigation('home', null)", "NavigationActionAnalytics[home]"},
            {"RNSwrve.navigation('home', {fromLocation: 'menu'})", "NavigationActionAnalytics[home, menu, null, null, -1]"},
            {"RNSwrve.logAction('tap', null)", "ActionAnalytics[tap]"},
            {"RNSwrve.logAction('tap', {level: 2})", "ActionAnalytics[tap, null, 2]"},
            {"RNSwrve.logAction('tap', {tier3: 't3', custom: {}})", "ActionAnalytics[tap, null, null, null, t3, null, null, null, {}]"},
            {"RNSwrve.logFunnelAction('signup', 1, 'form', {})", "FunnelStepsAnalytics[signup, 1, form]"},
            {"RNSwrve.logFunnelAction('signup', 1, 'form', {message: 'ok'})", "FunnelStepsAnalytics[signup, 1, form, ok]"},
            {"RNSwrve.logErrorAction('boom', null)", "ErrorAnalytics[boom]"},
            {"RNSwrve.logErrorAction('boom', {type: 'net'})", "ErrorAnalytics[boom, net]"},
            {"RNSwrve.logErrorAction('boom', {context: 'pay'})", "ErrorAnalytics[boom, null, pay]"},
    };

    @Test
    public void eachCallReachesSwrveWithTheAnalyticsItsDataMapSelects() throws Exception {
        AppLauncher launcher = new AppLauncher();
        launcher.boot();
        SwrveManager swrve = SwrveManager.getInstance();
        for (String[] call : CALLS) {
            // Sizes are taken before each call, so only what that call adds is compared, while
            // earlier rows' records stay in both lists.
            int calls = swrve.getSDK().getCalls().size();
            int events = swrve.getAnalytics().size();
            launcher.host().call(call[0]);
            // SDK calls are listed before analytics entries whatever order they were made in, and
            // the expected strings follow that layout.
            List<Object> sent = new ArrayList<Object>(swrve.getSDK().getCalls().subList(calls, swrve.getSDK().getCalls().size()));
            sent.addAll(swrve.getAnalytics().subList(events, swrve.getAnalytics().size()));
            StringBuilder reached = new StringBuilder();
            for (Object each : sent) {
                reached.append(reached.length() == 0 ? "" : " ").append(each);
            }
            // The JavaScript call is the assertion message, so a failure names its row.
            assertEquals(call[0], call[1], reached.toString());
        }
        // Called after the table, so the debug flag has no effect on the rows above.
        launcher.host().call("RNSwrve.setDebugLogging(true)");
        assertTrue(SwrveManager.isDebugLogging());
    }
}
