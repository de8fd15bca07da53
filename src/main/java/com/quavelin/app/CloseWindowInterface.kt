/*
 * Exposes one method to page scripts. It posts its work to the UI thread.
 */
package com.quavelin.app

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * Called by the page's window.close() (see onPageFinished). The WebView opens no second window,
 * so closing returns to the page that opened this one, or closes the screen when there is none.
 */
class CloseWindowInterface(private val activity: Activity, private val webView: WebView) {

    @JavascriptInterface
    fun closeWindow() {
        activity.runOnUiThread {
            // The history check and the back step run in one UI-thread task. With no history, the
            // whole screen closes.
            if (webView.canGoBack()) webView.goBack() else activity.finish()
        }
    }
}
