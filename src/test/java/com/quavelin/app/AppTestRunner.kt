/*
 * Gives the test classes a runner that turns on content-provider installation before each test. It
 * also gives them helpers that start MainActivity through its whole lifecycle, fetch its WebView,
 * and fake the WebView's request objects.
 */
package com.quavelin.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.net.toUri
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.android.controller.ActivityController
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric as the host, with the one part of Android's process start that it skips by default:
 * the content providers that the manifest declares (FirebaseInitProvider among them) are created
 * before Application.onCreate.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // The setter is looked up by name with a primitive boolean parameter and called by
        // reflection. It has to run before super.beforeTest, which sets up the application state.
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/** Starts MainActivity as an intent from the splash, a link or a notification would. */
fun startMain(url: String? = null): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, url?.toUri())).setup()

/**
 * The non-null assertion fails the test at once if the activity's layout has no view with the
 * webView id.
 */
fun Activity.webView(): WebView = findViewById<WebView>(R.id.webView)!!

/** A request as the WebView hands it to shouldOverrideUrlLoading or onReceivedError. */
fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    // Redirect is false and gesture is true, so the request looks like a user following a link;
    // only the URL and the frame flag vary.
    override fun getUrl(): Uri = url.toUri()
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
