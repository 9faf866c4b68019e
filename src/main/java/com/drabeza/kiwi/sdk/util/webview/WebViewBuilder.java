/*
 * Reads a JSON map of push parameters from an Intent extra, URL-decodes its "url" entry and loads
 * that page into a caller-supplied WebView with JavaScript on and a transparent background.
 * loadLandingPageWebView also exposes a JavascriptBridge as window.Android and installs a client
 * that, after each page finishes, reads seven form values from the page and passes them through
 * the bridge to a LandingPageListener. loadWebView does the same load without the bridge. Both
 * clients keep link navigation inside the same WebView. A missing parameter or failed decode is
 * logged before any WebView setting is touched.
 */
package com.drabeza.kiwi.sdk.util.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import app.auth.LandingPageListener;
import app.auth.PushExtraKey;
import com.fasterxml.jackson.core.type.TypeReference;

@Keep
public class WebViewBuilder {

    public static final String URL_PUSH_PARAMETER = "url";

    /**
     * Keeps the generic Map<String, String> type available at runtime so JsonUtils can deserialize
     * into it; created once and reused on every call.
     */
    private static final TypeReference<Map<String, String>> parametersType = new TypeReference<Map<String, String>>() { };

    /**
     * Returns null when the extra is absent or empty, and callers treat null as "no parameters";
     * the intent itself must be non-null or getStringExtra throws.
     */
    public Map<String,String> extractParametersFromIntent(Intent intent) {
        String parametersJson = intent.getStringExtra(PushExtraKey.JSON_EXTRA.getKey());
        if (parametersJson != null && !parametersJson.isEmpty()) {
            return JsonUtils.readValue(parametersJson, parametersType);
        } else {
            return null;
        }
    }

    /**
     * Returns the WebView it was given once loading has begun, or null when the parameters, the
     * url entry or the decode is missing or fails.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebView loadLandingPageWebView(final Context context, final Intent intent, final WebView webView, LandingPageListener target) {
        Map<String, String> parameters = extractParametersFromIntent(intent);
        if (parameters != null) {
            String landingPage = parameters.get(URL_PUSH_PARAMETER);
            if (landingPage != null && !landingPage.isEmpty()) {
                try {
                    // Decoding turns %XX escapes into characters and '+' into a space, so
                    // "a%2Fb+c" becomes "a/b c"; the catch below is required because this overload
                    // declares a checked exception.
                    String urlDecoded = URLDecoder.decode(landingPage, "UTF-8");
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);

                    // Registered before loadUrl so the loaded page can see window.Android; the
                    // name must match the one the script in PageFinishedClient calls.
                    webView.addJavascriptInterface(new JavascriptBridge(target), "Android");
                    webView.setWebViewClient(new PageFinishedClient());

                    webView.loadUrl(urlDecoded);

                    return webView;

                } catch (UnsupportedEncodingException e) {
                    KLog.e(this, "KIWI_SDK", "Exception occurred on WebView creation: {0}", e.getMessage());
                }
            } else {
                KLog.e(this, "KIWI_SDK", "Cant create a WebView without url parameter that should have come inside the data_json (key={0})", URL_PUSH_PARAMETER);
            }
        } else {
            KLog.e(this, "KIWI_SDK", "Cant create a WebView without the parameters that should have come inside the intent (key={0})", PushExtraKey.JSON_EXTRA.getKey());
        }
        return null;
    }

    /**
     * Same lookup and load as loadLandingPageWebView but without the bridge and with no return
     * value, so success or failure shows only in the log.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadWebView(final Context context, final Intent intent, final WebView webView) {
        Map<String, String> parameters = extractParametersFromIntent(intent);
        if (parameters != null) {
            String landingPage = parameters.get(URL_PUSH_PARAMETER);
            if (landingPage != null && !landingPage.isEmpty()) {
                try {
                    String urlDecoded = URLDecoder.decode(landingPage, "UTF-8");
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);

                    webView.setWebViewClient(new UrlOverrideClient());

                    webView.loadUrl(urlDecoded);
                } catch (
                        UnsupportedEncodingException e)

                {
                    KLog.e(this, "KIWI_SDK", "Exception occurred on WebView creation: {0}," + e.getMessage(), e);
                }

            } else

            {
                KLog.e(this, "KIWI_SDK", "Cant create a WebView without url parameter that should have come inside the data_json (key={0})", URL_PUSH_PARAMETER);
            }
        } else

        {
            KLog.e(this, "KIWI_SDK", "Cant create a WebView without the parameters that should have come inside the intent (key={0})", PushExtraKey.JSON_EXTRA.getKey());
        }

    }

    /**
     * Runs after every finished page, including pages reached through shouldOverrideUrlLoading, so
     * processHTML can fire once per page. If any of the seven ids is absent, getElementById
     * returns null, the script throws on .value and the listener is not called.
     */
    class PageFinishedClient extends UrlOverrideClient {

        private PageFinishedClient() {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:window.Android.processHTML("
                    + "document.getElementById('id').value, "
                    + "document.getElementById('timeoutDate').value, "
                    + "document.getElementById('phone').value, "
                    + "document.getElementById('carrierId').value, "
                    + "document.getElementById('currency').value, "
                    + "document.getElementById('price').value, "
                    + "document.getElementById('applicationId').value"
                    + ");");
        }
    }

    /**
     * Loading the URL here and returning true keeps every clicked link inside this WebView instead
     * of handing it to another app; the private constructor is still reachable from the enclosing
     * class and from PageFinishedClient.
     */
    class UrlOverrideClient extends WebViewClient {

        private UrlOverrideClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

    /**
     * Bridge object exposed to JavaScript under the name "Android".
     */
    class JavascriptBridge {
        private final LandingPageListener target;

        public JavascriptBridge(LandingPageListener target) {
            this.target = target;
        }

        /**
         * The annotation makes this method callable from page scripts; the WebView invokes it on
         * its own background thread, not the UI thread, so the listener must not assume the main
         * thread.
         */
        @JavascriptInterface
        public void processHTML(String id, String timeoutDate, String phone, String carrierId, String currency, String price, String applicationId) {
            target.processHTML(id, timeoutDate, phone, carrierId, currency, price, applicationId);
        }

    }

}
