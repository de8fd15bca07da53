/*
 * Turns a page's print request into a system print job. It takes the print service, names the job
 * after the app's name string, and passes the WebView's own print adapter.
 */
package com.quavelin.app

import android.app.Activity
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * Called by the page's window.print() (see onPageFinished): prints the WebView through the
 * Android print dialog.
 */
class PrintInterface(private val activity: Activity, private val webView: WebView) {

    @JavascriptInterface
    fun printPage() {
        // JavaScript interfaces run on a WebView thread; the WebView is only touched on the UI thread.
        activity.runOnUiThread {
            val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
            val jobName = activity.getString(R.string.app_name)
            // The adapter and the job share one name. The empty attributes leave paper and layout
            // to the print dialog.
            printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), PrintAttributes.Builder().build())
        }
    }
}
