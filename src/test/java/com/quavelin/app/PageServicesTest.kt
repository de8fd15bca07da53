/*
 * Exercises what a loaded page can ask of MainActivity. That covers downloads through the
 * WebView's download listener and blob saving through the BlobDownloader bridge. It also covers
 * printing and closing through their bridges, and file picking and media permissions through the
 * WebChromeClient, plus the video poster. Answers from pickers and permission dialogs are fed back
 * with receiveResult, so the activity's result callbacks run as they would after a user answers.
 */
package com.quavelin.app

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.util.Base64
import android.util.Pair
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.concurrent.thread

/** Jobs 7, 8 and 9: what the page asks of the app. */
@RunWith(AppTestRunner::class)
class PageServicesTest {
    private lateinit var activity: MainActivity
    private lateinit var webView: WebView
    private lateinit var chrome: WebChromeClient

    @Before
    fun start() {
        // Notifications are allowed, so no permission request of MainActivity's start is pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity = startMain().get()
        webView = activity.webView()
        chrome = shadowOf(webView).webChromeClient
    }

    @Test
    fun downloadsGoToDownloadManagerAndBlobsToTheirScript() {
        val manager = shadowOf(activity.getSystemService(DownloadManager::class.java))
        val url = "$INITIAL_URL/download?file=shop.apk"
        // The cookie the WebView holds for the URL has to travel in the download request as a
        // header, along with the user agent the listener was given.
        CookieManager.getInstance().setCookie(url, "sid=42")
        // The reported type is octet-stream and the content disposition is null. The request still
        // ends up titled download.apk with the package-archive type, both following the .apk
        // ending in the URL.
        shadowOf(webView).downloadListener.onDownloadStart(url, "TestAgent/1", null, "application/octet-stream", 0)

        assertEquals(1, manager.requestCount)
        val request = shadowOf(manager.getRequest(0))
        assertEquals(url, request.uri.toString())
        assertEquals("download.apk", request.title)
        assertEquals("application/vnd.android.package-archive", request.mimeType)
        assertTrue(request.requestHeaders.contains(Pair("Cookie", "sid=42")))
        assertTrue(request.requestHeaders.contains(Pair("User-Agent", "TestAgent/1")))
        // The file lands in the public Downloads folder under that title, and a toast confirms the
        // start.
        assertTrue(request.destination.toString().endsWith("/${Environment.DIRECTORY_DOWNLOADS}/download.apk"))
        assertEquals("در حال دانلود ...", ShadowToast.getTextOfLatestToast())

        // A blob URL exists only inside the page, so the listener evaluates script that fetches it
        // there, and the download request count stays at one.
        shadowOf(webView).downloadListener.onDownloadStart("blob:$INITIAL_URL/3f2a", "TestAgent/1", null, "application/pdf", 0)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("fetch(\"blob:$INITIAL_URL/3f2a\")"))
        assertEquals(1, manager.requestCount)
    }

    @Test
    fun blobDownloaderSavesIntoDownloadsOnly() {
        val blobs = shadowOf(webView).getJavascriptInterface("BlobDownloader") as BlobDownloader
        val bytes = "%PDF-1.4 invoice".toByteArray()
        // The data is encoded as a single base64 line with NO_WRAP.
        val data = Base64.encodeToString(bytes, Base64.NO_WRAP)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // On Android the public folders lie in external storage; Robolectric keeps them apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        // The type and the bare name become invoice.pdf, with the extension taken from the MIME
        // type.
        blobs.saveBase64File(data, "application/pdf", "invoice")

        assertArrayEquals(bytes, File(downloads, "invoice.pdf").readBytes())
        assertEquals("دانلود شد", ShadowToast.getTextOfLatestToast())
        // After saving, a chooser wraps a VIEW intent whose URI comes from the app's FileProvider
        // under its downloads path.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val open = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("content://com.quavelin.app.fileprovider/downloads/invoice.pdf", open.dataString)

        // A name with a parent-directory step is refused with a toast. Nothing is written above
        // Downloads and no viewer starts.
        blobs.saveBase64File(data, "text/plain", "../escaped")
        assertEquals("Invalid file name", ShadowToast.getTextOfLatestToast())
        assertFalse(File(downloads.parentFile, "escaped").exists())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun printGoesToThePrintManagerOnTheUiThread() {
        val print = shadowOf(webView).getJavascriptInterface("AndroidPrint") as PrintInterface
        // The bridge is called from a background thread, as the WebView calls it. Nothing is
        // printed until the main looper runs the posted task.
        thread { print.printPage() }.join()
        assertTrue(ShadowLog.getLogsForTag("PrintManager").isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric has no print service: its PrintManager says so when print() is called.
        assertEquals(1, ShadowLog.getLogsForTag("PrintManager").size)
    }

    @Test
    fun closeStepsBackOrClosesTheScreen() {
        val close = shadowOf(webView).getJavascriptInterface("Android") as CloseWindowInterface
        // With two entries the first close steps back. One entry is then left, so the second close
        // finishes the activity.
        shadowOf(webView).pushEntryToHistory("$INITIAL_URL/a")
        shadowOf(webView).pushEntryToHistory("$INITIAL_URL/b")
        close.closeWindow()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        close.closeWindow()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileInputReturnsOneManyOrNoFiles() {
        val one = Uri.parse("content://media/1")
        val two = Uri.parse("content://media/2")
        // One pick arrives as the intent's data and several arrive as its clip data. Either way
        // the page gets one array.
        val results = listOf(
            Intent().setData(one) to arrayOf(one),
            Intent().apply { clipData = ClipData.newRawUri("", one).apply { addItem(ClipData.Item(two)) } } to arrayOf(one, two),
        )
        for ((data, expected) in results) {
            assertArrayEquals(expected, choose(Activity.RESULT_OK, data))
        }
        // A cancelled picker answers the page's callback with null, so the callback is never left
        // unanswered.
        assertNull(choose(Activity.RESULT_CANCELED, null))
    }

    private fun choose(resultCode: Int, data: Intent?): Array<Uri>? {
        // This starts as an empty array rather than null, so a null result proves the callback ran
        // with null.
        var picked: Array<Uri>? = arrayOf()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // Returning true tells the WebView that the app will answer the callback, and the picker
        // must be started for a result.
        assertTrue(chrome.onShowFileChooser(webView, ValueCallback { picked = it }, params))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        // The answer goes to whatever result handler the activity registered for that intent.
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
        return picked
    }

    @Test
    fun captureIsGrantedOnlyWithItsPermissionAndOnlyToTheShop() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // With the microphone permission held and the shop as the origin, the request is granted
        // at once for exactly the resource asked for.
        app.grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertTrue(ask(PermissionRequest.RESOURCE_AUDIO_CAPTURE).granted)
        // A frame of another site gets nothing, though the app holds the permission.
        assertTrue(ask(PermissionRequest.RESOURCE_AUDIO_CAPTURE, "https://bpm.shaparak.ir").denied)

        app.denyPermissions(Manifest.permission.RECORD_AUDIO)
        // With the permission denied, the request is held, neither granted nor denied, until the
        // runtime permission dialog answers. Both possible answers are traced.
        for (answer in listOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)) {
            val request = ask(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
            assertFalse(request.granted || request.denied)
            // The answer comes back from the permission dialog as Android returns it.
            val dialog = shadowOf(activity).nextStartedActivityForResult.intent
            val names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)
            assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), names)
            // The result intent carries names and codes the way the permission request contract
            // reads them.
            shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(answer)))
            assertEquals(answer == PackageManager.PERMISSION_GRANTED, request.granted)
            assertEquals(answer == PackageManager.PERMISSION_DENIED, request.denied)
        }

        // The camera is asked for as the microphone is; other resources are granted.
        assertFalse(ask(PermissionRequest.RESOURCE_VIDEO_CAPTURE).granted)
        // Without the camera permission, the video request is held and a dialog is started for
        // CAMERA. Once the permission is granted, the same kind of request is granted at once.
        val dialog = shadowOf(activity).nextStartedActivityForResult.intent
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
        app.grantPermissions(Manifest.permission.CAMERA)
        assertTrue(ask(PermissionRequest.RESOURCE_VIDEO_CAPTURE).granted)
        assertTrue(ask(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID).granted)
    }

    /**
     * A fake request that records grant and deny. A grant counts only if it passes back exactly
     * the one resource that was asked for.
     */
    private fun ask(resource: String, origin: String = INITIAL_URL) = object : PermissionRequest() {
        var granted = false
        var denied = false
        override fun getOrigin(): Uri = Uri.parse(origin)
        override fun getResources() = arrayOf(resource)
        override fun grant(resources: Array<String>?) { granted = resources.contentEquals(arrayOf(resource)) }
        override fun deny() { denied = true }
    }.also { chrome.onPermissionRequest(it) }

    @Test
    fun videoPosterIsDrawnFromItsDrawable() {
        // The poster is a bitmap of 640 by 360, and the pixel at (1, 1) is compared against one
        // fixed ARGB value.
        val poster = chrome.defaultVideoPoster!!
        assertEquals(640, poster.width)
        assertEquals(360, poster.height)
        assertEquals(0xFF263238.toInt(), poster.getPixel(1, 1))
    }
}
