package com.quavelin.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(AppTestRunner::class)
class StartTest {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = launch(launcher)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SPLASH_DURATION))
        val main = launch(shadowOf(splash).nextStartedActivity)
        val url = shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        println("In front: ${main.javaClass.name}, WebView: $url, splash finished: ${splash.isFinishing}")
        assertEquals(INITIAL_URL, url)
        assertTrue(splash.isFinishing)
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
