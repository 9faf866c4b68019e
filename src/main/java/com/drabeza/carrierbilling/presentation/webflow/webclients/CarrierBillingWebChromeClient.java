/*
 * Forwards WebView chrome events to the web flow. Page console output goes to the debug log
 * through LogUtils, and each change in load progress is passed straight to the web flow view's
 * updateProgress.
 */
package com.drabeza.carrierbilling.presentation.webflow.webclients;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.drabeza.carrierbilling.presentation.webflow.WebFlowContract;
import com.drabeza.carrierbilling.util.LogUtils;

import java.util.Locale;

public class CarrierBillingWebChromeClient extends WebChromeClient {
    private final String TAG = LogUtils.defaultTag();
    private final WebFlowContract.View mView;

    public CarrierBillingWebChromeClient(WebFlowContract.View view) {
        this.mView = view;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null) {
            // Logs as "message @ line: source" in the default locale; a null message skips logging
            // but is still reported as handled.
            LogUtils.LOGD(TAG, String.format(Locale.getDefault(), "%s @ %d: %s",
                    consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()));
        }
        // Returning true marks the message as handled, so WebView does not print it to the system
        // log itself.
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        mView.updateProgress(newProgress);
    }
}
