// Stand-in for the Swrve SDK instance (ISwrve) that SwrveManager.getSDK() hands out; the Swrve service isn't served: keeps and logs each call.
package com.swrve.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Swrve {
    private final List<String> calls = new ArrayList<>();

    public void sessionStart() {
        record("sessionStart");
    }

    public void sessionEnd() {
        record("sessionEnd");
    }

    public void userUpdate(Map<String, String> attributes) {
        record("userUpdate", attributes);
    }

    public void iap(int quantity, String productId, double productPrice, String currency) {
        record("iap", quantity, productId, productPrice, currency);
    }

    public void iapPlay(String productId, double productPrice, String currency, String purchaseData, String dataSignature) {
        record("iapPlay", productId, productPrice, currency, purchaseData, dataSignature);
    }

    public void purchase(String item, String currency, int cost, int quantity) {
        record("purchase", item, currency, cost, quantity);
    }

    public void currencyGiven(String givenCurrency, double givenAmount) {
        record("currencyGiven", givenCurrency, givenAmount);
    }

    /** Each call so far as name[arguments], oldest first. */
    public List<String> getCalls() {
        return calls;
    }

    private void record(String name, Object... arguments) {
        String call = name + Arrays.asList(arguments);
        calls.add(call);
        Log.d("Swrve", call);
    }
}
