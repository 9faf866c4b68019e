/*
 * Checks WebViewBuilder.loadLandingPageWebView. It reads a url from the intent's JSON extra,
 * decodes it, loads it into the WebView it is given and returns that same view. When the page
 * finishes, the web view client loads a javascript: URL that calls window.Android.processHTML. The
 * bridge registered as "Android" then passes its seven values to the LandingPageListener. When the
 * JSON has no url key, the method returns null instead of a view.
 */
package com.drabeza.kiwi.sdk.util.webview;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.auth.LandingPageListener;
import app.auth.PushExtraKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewBuilderTest {

    @Test
    public void landingPageLoadsTheUrlFromTheJsonExtraAndPassesThePageValuesToTheListener() {
        final List<String> values = new ArrayList<>();
        LandingPageListener listener = new LandingPageListener() {
            @Override
            public void processHTML(String id, String timeoutDate, String phone, String carrierId, String currency, String price, String applicationId) {
                values.addAll(Arrays.asList(id, timeoutDate, phone, carrierId, currency, price, applicationId));
            }
        };
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The url value is percent-encoded; the assertion below shows it is decoded before
        // loading.
        Intent intent = new Intent().putExtra(PushExtraKey.JSON_EXTRA.getKey(), "{\"url\":\"http%3A%2F%2Flocalhost%3A18089%2Foffer%3Fid%3D7\"}");

        // assertSame shows that the caller's view is set up and returned, with no new view built.
        assertSame(webView, new WebViewBuilder().loadLandingPageWebView(RuntimeEnvironment.getApplication(), intent, webView, listener));
        ShadowWebView shadow = shadowOf(webView);
        // Decoding "http%3A%2F%2Flocalhost%3A18089%2Foffer%3Fid%3D7" gives the plain address with
        // its query kept.
        assertEquals("http://localhost:18089/offer?id=7", shadow.getLastLoadedUrl());

        // The page finishes loading: the script reads the form and calls the "Android" bridge, as the page's JavaScript would.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        // Index 0 means the last loaded URL begins with the bridge call, so the script was loaded
        // after the page itself.
        assertEquals(0, shadow.getLastLoadedUrl().indexOf("javascript:window.Android.processHTML("));
        ((WebViewBuilder.JavascriptBridge) shadow.getJavascriptInterface("Android"))
                .processHTML("7", "2030-01-01", "5511999990000", "2", "BRL", "9.90", "omd-latam-android");
        // The values reach the listener unchanged and in the same parameter order the bridge
        // received them.
        assertEquals(Arrays.asList("7", "2030-01-01", "5511999990000", "2", "BRL", "9.90", "omd-latam-android"), values);

        // Without the url parameter no web view is set up.
        assertNull(new WebViewBuilder().loadLandingPageWebView(RuntimeEnvironment.getApplication(),
                new Intent().putExtra(PushExtraKey.JSON_EXTRA.getKey(), "{\"id\":\"7\"}"), new WebView(RuntimeEnvironment.getApplication()), listener));
    }
}
