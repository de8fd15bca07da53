/*
 * Starts the app the way the launcher or a link would. The intent is resolved against the manifest
 * and the named activity runs its full setup. The main looper then advances by the splash delay,
 * and the activity the splash started runs too. The checks cover the first URL loaded, the splash
 * closing, the notification channel, links arriving while MainActivity runs, and recreation.
 */
package com.quavelin.app

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Jobs 1 and 2: the app's start, and links into it. The README's start command runs start(). */
@RunWith(AppTestRunner::class)
class StartTest {

    @Test
    fun start() {
        // Robolectric's log goes to standard output, so the run shows the app's log next to the
        // printed summary.
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication() as MyApp
        val (splash, main) = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val url = shadowOf(main.webView()).lastLoadedUrl
        println("In front: ${main.javaClass.name}, WebView: $url, splash finished: ${splash.isFinishing}")
        assertEquals(INITIAL_URL, url)
        assertTrue(splash.isFinishing)
        // The injected NotificationManager is the same instance the context returns, and the
        // channel exists once the app has started.
        assertSame(app.getSystemService(NotificationManager::class.java), app.notificationManager)
        assertNotNull(app.notificationManager.getNotificationChannel(NOTIF_CHANNEL_ID))
    }

    @Test
    fun splashOpensHomeHostLinksAndHomeForOthers() {
        // A link on the shop's host opens that page. Other hosts, an http URL with port 8080, and
        // no data all open home.
        val page = "https://webapp-home.example/product/7"
        assertEquals(page, shadowOf(launch(Intent(Intent.ACTION_VIEW, Uri.parse(page))).second.webView()).lastLoadedUrl)
        // Links that the manifest's filter doesn't take can still reach the splash explicitly.
        val app = RuntimeEnvironment.getApplication()
        for (other in listOf("https://elsewhere.example/product/7", "http://webapp-home.example:8080/x", null)) {
            // The launcher intent gets the data set directly, because the manifest's link filter
            // would not send these to the splash.
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.setData(other?.let(Uri::parse))
            assertEquals(INITIAL_URL, shadowOf(launch(intent).second.webView()).lastLoadedUrl)
        }
    }

    @Test
    fun newIntentLoadsANewLinkOnly() {
        val controller = startMain()
        val webView = shadowOf(controller.get().webView())
        // The headers of the first load are kept, so a second load would show up as a different
        // object.
        val headers = webView.lastAdditionalHttpHeaders
        // A new intent for the page already loaded leaves the same headers object in place,
        // proving nothing reloaded. A different page does load.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(INITIAL_URL)))
        assertSame(headers, webView.lastAdditionalHttpHeaders)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$INITIAL_URL/cart")))
        assertEquals("$INITIAL_URL/cart", webView.lastLoadedUrl)
    }

    @Test
    fun recreationRestoresThePage() {
        val controller = startMain()
        shadowOf(controller.get().webView()).pushEntryToHistory("$INITIAL_URL/cart")
        // Recreation rebuilds the activity from saved state. The page comes back from restored
        // history rather than a new load, so no load headers are recorded.
        val webView = controller.recreate().get().webView()
        assertEquals("$INITIAL_URL/cart", webView.url)
        assertNull(shadowOf(webView).lastAdditionalHttpHeaders)
    }

    /** The launcher or link intent goes to the activity the manifest names; the splash's 2 s pass. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Pair<Activity, Activity> {
        // The activity is the one the manifest routes the intent to, so the test follows the path
        // Android would take.
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
        val splash = Robolectric.buildActivity(Class.forName(resolved.name) as Class<Activity>, intent).setup().get()
        // Advancing by SPLASH_DURATION runs the splash's delayed start of the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SPLASH_DURATION))
        val next = shadowOf(splash).nextStartedActivity
        // The next activity is built from the very intent the splash started, so it gets the data
        // and flags the splash passed.
        return splash to Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }
}
