/*
 * Drives the WebViewClient that MainActivity installs, calling it with fake requests and errors.
 * Each test then checks which intents were started, what the WebView loaded, reloaded or cleared,
 * which views became visible, and how back presses behaved. Every test starts a fresh activity on
 * the cart page. The shadow WebView records loads, back steps, reloads, history and evaluated
 * script instead of rendering.
 */
package com.quavelin.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Jobs 3, 4, 5, 6 and 10, through the clients that MainActivity installs on its WebView. */
@RunWith(AppTestRunner::class)
class BrowsingTest {
    private val page = "$INITIAL_URL/cart"
    private lateinit var activity: MainActivity
    private lateinit var webView: WebView
    private lateinit var client: WebViewClient

    @Before
    fun start() {
        activity = startMain(page).get()
        webView = activity.webView()
        // The client is read back from the shadow, so every call below runs the app's real URL and
        // error logic.
        client = shadowOf(webView).webViewClient
        // Starting MainActivity queues a started activity; clearing it leaves the queue holding
        // only what the client starts later.
        shadowOf(activity).clearNextStartedActivities() // the notification permission request
    }

    private fun view(id: Int): View = activity.findViewById<View>(id)!!
    private fun back() = activity.onBackPressedDispatcher.onBackPressed()
    /**
     * Runs pending main-looper tasks. The tests call it before checking history, because those
     * checks look for effects that appear only after posted work runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * An error carrying only a code and a description text.
     */
    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "error $code"
    }

    @Test
    fun linksLeaveTheAppOrStayInTheWebView() {
        // Each case holds a URL, the intent action it must start, and the package that intent is
        // pinned to, or null when any app may answer. In the last case the host only ends with the
        // letters of an allowed gateway host, and it must still leave the app.
        val leaving = listOf(
            Triple("mailto:shop@webapp-home.example", Intent.ACTION_SENDTO, null),
            Triple("tel:+100200300", Intent.ACTION_DIAL, null),
            Triple("https://www.instagram.com/shop", Intent.ACTION_VIEW, "com.instagram.android"),
            Triple("https://t.me/shop", Intent.ACTION_VIEW, "org.telegram.messenger"),
            Triple("https://elsewhere.example/a", Intent.ACTION_VIEW, null),
            Triple("https://notshaparak.ir/pay", Intent.ACTION_VIEW, null),
        )
        for ((url, action, app) in leaving) {
            // The client claims the load by returning true, and the next started intent must match
            // the action, the unchanged URL and the package.
            assertTrue(url, client.shouldOverrideUrlLoading(webView, request(url)))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(url, action, started.action)
            assertEquals(url, started.dataString)
            assertEquals(url, app, started.`package`)
        }
        // The payment gateway hosts and the shop's own pages return false, so the WebView loads
        // them itself and no activity starts.
        for (url in listOf("https://shaparak.ir/pay", "https://ipg.zarinpal.com/pay", "$INITIAL_URL/shop")) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, request(url)))
            assertNull(url, shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun paymentReturnClearsHistoryAndBackGoesHome() {
        // A shop page finishing with no gateway page before it leaves history alone.
        client.onPageFinished(webView, "$INITIAL_URL/checkout")
        idle()
        assertFalse(shadowOf(webView).wasClearHistoryCalled())

        // A gateway page finishing and then a shop page finishing make up a payment return, and
        // the history is cleared. A back press then cannot reach the gateway again.
        client.onPageFinished(webView, "https://bpm.shaparak.ir/pgwchannel")
        client.onPageFinished(webView, "$INITIAL_URL/checkout/done")
        idle()
        assertTrue(shadowOf(webView).wasClearHistoryCalled())
        // This entry stands for the page now on screen.
        shadowOf(webView).pushEntryToHistory("$INITIAL_URL/checkout/done")
        // With one entry, back has no step to take, so the app loads home instead of closing the
        // screen.
        back()
        assertEquals(INITIAL_URL, shadowOf(webView).lastLoadedUrl)
        assertFalse(activity.isFinishing)
        // Home enters the history only as it loads; the page before it is cleared then.
        shadowOf(webView).pushEntryToHistory(INITIAL_URL)
        assertTrue(webView.canGoBack())
        client.onPageFinished(webView, INITIAL_URL)
        idle()
        assertFalse(webView.canGoBack())
    }

    @Test
    fun backStepsBackThenExitsOnASecondPressWithinTwoSeconds() {
        // With two entries the first back press steps back in the WebView, and the progress bar
        // shows while the earlier page loads.
        shadowOf(webView).pushEntryToHistory("$INITIAL_URL/a")
        shadowOf(webView).pushEntryToHistory("$INITIAL_URL/b")
        back()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals(View.VISIBLE, view(R.id.progressBar).visibility)

        // Now nothing is left to go back to, so this first press only shows the exit toast.
        back()
        assertEquals("برای خروج دوباره ضربه بزنید", ShadowToast.getTextOfLatestToast())
        // The sleep ends 100 ms past the exit window, so the next press counts as a first press
        // and only warns again. The press after it falls within the window and finishes the
        // activity.
        Thread.sleep(BACK_PRESS_EXIT_DURATION + 100) // MainActivity reads the wall clock
        back()
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backDoesNothingOnTheErrorPage() {
        shadowOf(webView).pushEntryToHistory("$INITIAL_URL/a")
        shadowOf(webView).pushEntryToHistory("$INITIAL_URL/b")
        // A main-frame connect error puts the activity on its error page. There, back neither
        // steps the WebView back nor closes the screen, even though history has entries.
        client.onReceivedError(webView, request(page), error(WebViewClient.ERROR_CONNECT))
        back()
        assertEquals(0, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun errorsShowTheErrorPageAndRetryReloadsOrStepsBack() {
        // A failed sub-resource, such as an image, leaves the page on screen; only main-frame
        // errors switch to the error view.
        client.onReceivedError(webView, request("$INITIAL_URL/logo.png", mainFrame = false), error(WebViewClient.ERROR_HOST_LOOKUP))
        assertEquals(View.GONE, view(R.id.containerError).visibility)

        // The main-frame failure hides the WebView and shows the error container. History is empty
        // here, so retry reloads.
        client.onReceivedError(webView, request(page), error(WebViewClient.ERROR_HOST_LOOKUP))
        assertEquals(View.VISIBLE, view(R.id.containerError).visibility)
        assertEquals(View.GONE, webView.visibility)
        view(R.id.btnRetry).performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // A new page start swaps the WebView back in and hides the error view.
        client.onPageStarted(webView, page, null)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, view(R.id.containerError).visibility)

        shadowOf(webView).pushEntryToHistory("$INITIAL_URL/a")
        shadowOf(webView).pushEntryToHistory("$INITIAL_URL/b")
        // An HTTP error is handled like a network error. This time history has entries, so retry
        // steps back, and the reload count stays at one.
        client.onReceivedHttpError(webView, request(page), WebResourceResponse("text/html", "utf-8", null))
        assertEquals(View.VISIBLE, view(R.id.containerError).visibility)
        view(R.id.btnRetry).performClick()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals(1, shadowOf(webView).reloadInvocations)

        var cancelled = false
        client.onPageStarted(webView, page, null)
        // The handler is a fake that records cancel(). The SSL error must cancel the load and also
        // show the error page.
        client.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, null)
        assertTrue(cancelled)
        assertEquals(View.VISIBLE, view(R.id.containerError).visibility)
    }

    @Test
    fun progressAndPullToRefresh() {
        val swipe = view(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        // Refreshing is switched on by hand, so the test can see a finished page switch it off.
        swipe.isRefreshing = true
        // A URL with a panel-2 path segment shows the progress bar and disables pull-to-refresh
        // while it loads.
        client.shouldOverrideUrlLoading(webView, request("$INITIAL_URL/a/panel-2/b"))
        assertEquals(View.VISIBLE, view(R.id.progressBar).visibility)
        assertFalse(swipe.isEnabled)
        client.onPageFinished(webView, "$INITIAL_URL/a/panel-2/b")
        assertEquals(View.GONE, view(R.id.progressBar).visibility)
        assertFalse(swipe.isRefreshing)

        // The panel-20 URL keeps refresh enabled, so the match is on the whole segment, not a
        // prefix.
        client.shouldOverrideUrlLoading(webView, request("$INITIAL_URL/panel-20"))
        assertTrue(swipe.isEnabled)
        // The refresh listener is read from the layout's private field, and calling it must reload
        // the WebView once.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun webViewSetup() {
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        // Only the appended suffix is checked, since the rest of the user agent comes from the
        // system.
        assertTrue(webView.settings.userAgentString, webView.settings.userAgentString.endsWith(" sampleshop/1.0"))
        assertTrue(CookieManager.getInstance().acceptCookie())
        // The three bridge objects must sit under the names that page scripts call.
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidPrint") is PrintInterface)
        assertTrue(shadowOf(webView).getJavascriptInterface("BlobDownloader") is BlobDownloader)
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") is CloseWindowInterface)
        // After a page finishes, the client evaluates script that sends the page's window.close to
        // the Android bridge.
        client.onPageFinished(webView, page)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("Android.closeWindow()"))
    }
}
