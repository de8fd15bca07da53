/*
 * Sets up a base activity that hosts a WebView. setupWebView installs a WebViewClient that routes
 * links, tracks a payment round trip and reports page events. It also installs a WebChromeClient
 * for file choosing, capture permissions, progress and the video poster, plus three JavaScript
 * bridges and a download listener. Subclasses supply webView, must call setupWebView before
 * loading pages, and get events back through the open on* hooks. File chooser and permission
 * results return through launchers registered at construction, which answer the request stored in
 * filePathCallback or pendingPermissionRequest; each field holds at most one pending request.
 */
package com.quavelin.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.net.toUri

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
abstract class BaseWebViewActivity : Hilt_BaseWebViewActivity() {

    /**
     * Set true when a main-frame load fails with a host lookup error; this class never clears it,
     * so it stays true until a subclass resets it.
     */
    protected var isNoNetError: Boolean = false
    /**
     * Set true once the history has been cleared on the way back from a payment page to checkout;
     * this class only ever sets it.
     */
    protected var backToHome: Boolean = false
    /**
     * Tracks the payment round trip: raised when any bank page finishes loading and consumed when
     * a later page with /checkout in its URL finishes.
     */
    private var enteredPayment = false
    /**
     * One-shot flag raised by the checkout step and lowered as soon as the history clear is
     * posted.
     */
    private var shouldClearHistory = false

    /**
     * Supplied by the subclass; it must be usable whenever setupWebView, onSaveInstanceState or
     * any client callback reads it.
     */
    protected abstract val webView: WebView
    /**
     * Callback from the latest onShowFileChooser, kept until fileChooserLauncher delivers a result
     * for it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Filled by Hilt field injection and used only for non-blob downloads.
     */
    @Inject
    lateinit var downloadManager: DownloadManager

    @SuppressLint("SetJavaScriptEnabled")
    protected fun setupWebView() {
        webView.applySettings()

        webView.webViewClient = object : WebViewClient() {

            // Returning true stops the WebView from loading the link, and false lets it load. The
            // checks run in order, so mailto: and tel: links are handled before the host-based
            // cases, and only links that miss all four special cases reach onLinkPressed.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A request without a URL is left to the WebView.
                val uri = request?.url ?: return false
                val url = uri.toString()
                Log.d(TAG, "URL: $url")

                when {
                    // mailto:
                    url.isMailLink() -> {
                        openMailIntent(this@BaseWebViewActivity, url)
                        return true
                    }

                    // tel:
                    url.isTelLink() -> {
                        openTelIntent(this@BaseWebViewActivity, url)
                        return true
                    }

                    // instagram:
                    url.contains("https://www.instagram.com") -> {
                        openInstagramIntent(this@BaseWebViewActivity, uri)
                        return true
                    }

                    // telegram:
                    url.contains("https://t.me") -> {
                        openTelegramIntent(this@BaseWebViewActivity, uri)
                        return true
                    }

                    // http or https
                    else -> {
                        // Called for every link that reaches this branch, including links then
                        // handed to another app below.
                        onLinkPressed(url)

                        Log.d(TAG, "Url: $url, isExternalUrl: ${url.isExternalUrl()}")
                        Log.d(TAG, "Url: $url, isBankUrl: ${url.isBankUrl()}")

                        if (url.isExternalUrl() && !url.isBankUrl()) {
                            Log.d(TAG, "Url: $url, openUrlIntent")
                            openUrlIntent(this@BaseWebViewActivity, url)
                            return true
                        }
                    }
                }

                // Same-host links and links without a host load in the WebView.
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d(TAG, "onPageStarted")
                onPageStarted()
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                onPageVisible()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                url?.let {
                    Log.d(TAG, "HOST: ${it.toUri().host}")

                    // A finished bank page arms enteredPayment. A later finished page containing
                    // /checkout then arms shouldClearHistory, and the clear drops the bank pages
                    // from back navigation. A /checkout page with no bank page before it changes
                    // nothing.
                    if (it.isBankUrl()) {
                        enteredPayment = true
                    }

                    if (enteredPayment && it.contains("/checkout")) {
                        enteredPayment = false
                        shouldClearHistory = true
                    }

                    if (shouldClearHistory) {
                        shouldClearHistory = false
                        // Runs later on the view's message queue rather than inside this callback;
                        // backToHome is set in the same block, so it turns true only after the
                        // clear has run.
                        view?.post {
                            view.clearHistory()
                            backToHome = true
                        }
                    }

                    Log.d(TAG, "onPageFinished")
                    // The subclass hook runs before the bridge scripts are injected.
                    onPageFinished(it)

                    // Overwrite the print function
                    view?.evaluateJavascript(
                        "window.print = function() { AndroidPrint.printPage(); }",
                        null
                    )

                    // Both overrides are injected after every finished page, since each new page
                    // starts with a fresh window object. They call the bridges registered as
                    // AndroidPrint and Android below, so those names must stay in step.
                    view?.evaluateJavascript("""
            window.close = function() {
                Android.closeWindow();
            };
        """.trimIndent(), null)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)

                // Only main-frame failures count; a failed image or script inside the page never
                // reaches onPageError.
                if (request != null) {
                    if (request.isForMainFrame) {
                        Log.d(TAG, "Error1: ${error?.errorCode}, ${request.url}")

                        onPageError()

                        if (error != null) {
                            // A host lookup failure is treated as no network; other error codes
                            // only call onPageError.
                            if (error.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                                isNoNetError = true
                            }
                        }
                    }
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)

                if (request != null) {
                    // An HTTP error status on the main document, such as a 404 or 500 page, also
                    // counts as a page error.
                    if (request.isForMainFrame) {
                        Log.d(TAG, "Error2: $errorResponse")

                        onPageError()
                    }
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                Log.d(TAG, "Error3: $error")
                // The load is cancelled for every SSL error, whichever frame it came from, and
                // onPageError follows.
                handler?.cancel()

                onPageError()
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // An earlier unanswered chooser gets null first, so it is finished before the new
                // callback replaces it.
                this@BaseWebViewActivity.filePathCallback?.onReceiveValue(null)
                this@BaseWebViewActivity.filePathCallback = filePathCallback

                // Without params there is no intent, and false tells the WebView no chooser was
                // shown.
                val intent = fileChooserParams?.createIntent() ?: return false
                fileChooserLauncher.launch(intent)
                return true
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                request ?: return

                val activity = this@BaseWebViewActivity

                // The decision runs on the UI thread, where the permission launcher's result
                // callback also runs, so pendingPermissionRequest is only touched from that
                // thread.
                activity.runOnUiThread {

                    val requestedResources = request.resources

                    // Capture needs the matching runtime permission: microphone and camera.
                    val permissions = listOfNotNull(
                        Manifest.permission.RECORD_AUDIO.takeIf {
                            requestedResources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                        },
                        Manifest.permission.CAMERA.takeIf {
                            requestedResources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                        }
                    )

                    // Example: a page on the app host asking for audio and video capture needs
                    // RECORD_AUDIO and CAMERA. If both are held, the request is granted at once;
                    // otherwise it waits on permissionLauncher. A request for neither capture
                    // resource is granted without any check, and an origin with no host fails the
                    // comparison and is denied.
                    when {

                        // Only the shop's own pages are served; other origins, such as third-party
                        // or payment frames, are denied.
                        !DOMAIN_URL.equals(request.origin?.host, true) -> request.deny()

                        permissions.isNotEmpty() -> {

                            val granted = permissions.all {
                                ContextCompat.checkSelfPermission(
                                    activity,
                                    it
                                ) == PackageManager.PERMISSION_GRANTED
                            }

                            if (granted) {

                                // All requested resources are granted, not only the capture ones.
                                request.grant(request.resources)

                            } else {

                                // Only one request is stored at a time; the permission result
                                // answers whichever request is held here when it arrives.
                                pendingPermissionRequest = request

                                permissionLauncher.launch(
                                    permissions.toTypedArray()
                                )

                            }

                        }

                        else -> request.grant(request.resources)
                    }
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Fires each time progress reports 100, never on intermediate values.
                if (newProgress == 100) {
                    onProgressComplete()
                }
            }

            /**
             * Default poster shown before a video starts playing
             */
            override fun getDefaultVideoPoster(): Bitmap? {
                // Without the drawable the method returns null and no custom poster is drawn.
                val drawable = ContextCompat.getDrawable(
                    this@BaseWebViewActivity,
                    R.drawable.video_poster_background
                ) ?: return null

                // A fixed 640 by 360 size, which is 16:9; the drawable is stretched to fill the
                // whole bitmap.
                val w = 640
                val h = 360

                val bitmap = createBitmap(w, h)
                val canvas = Canvas(bitmap)

                drawable.setBounds(0, 0, w, h)
                drawable.draw(canvas)

                return bitmap
            }
        }

        // Page scripts call these three bridge names: AndroidPrint and Android from the scripts
        // injected in onPageFinished, and BlobDownloader from the blob download script below.
        webView.addJavascriptInterface(
            PrintInterface(this, webView),
            "AndroidPrint"
        )

        webView.addJavascriptInterface(
            BlobDownloader(this),
            "BlobDownloader"
        )

        webView.addJavascriptInterface(
            CloseWindowInterface(this, webView),
            "Android"
        )

        // blob: URLs exist only inside the page, so DownloadManager cannot fetch them. Instead,
        // the page's own script fetches the blob, turns it into a data URL and passes its base64
        // part to BlobDownloader.saveBase64File.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->

            if (url.startsWith("blob:")) {
                // بلاب — از JS بگیر
                val filename = URLUtil.guessFileName(url, contentDisposition, mimetype).removeSuffix(".bin")

                // For a data URL such as data:application/pdf;base64,AAAA, the part after the
                // first comma, AAAA, is what gets passed. The trailing .bin was stripped from the
                // guessed name so saveBase64File can add an extension from blob.type.
                webView.evaluateJavascript(
                    """
        (async function() {

            const response = await fetch("$url");
            const blob = await response.blob();

            const reader = new FileReader();

            reader.onloadend = function() {

                const dataUrl = reader.result;

                const base64 = dataUrl.split(',')[1];

                BlobDownloader.saveBase64File(
                    base64,
                    blob.type,
                    "$filename"
                );
            };

            reader.readAsDataURL(blob);

        })();
        """.trimIndent(),
                    null
                )

                // Blob downloads end here; the DownloadManager path below serves ordinary URLs.
                return@setDownloadListener
            }

            val request = DownloadManager.Request(url.toUri())

            var filename = URLUtil.guessFileName(url, contentDisposition, mimetype)

            // An .apk link whose guessed name ends in .bin is renamed, so file.bin becomes
            // file.apk, and the MIME choice below sees the .apk ending.
            if (url.contains(".apk", true)) {
                if (filename.endsWith(".bin", true)) {
                    filename = filename.dropLast(".bin".length) + ".apk"
                }
            }

            // اگر سرور mime درست نفرستاده، سعی کن تشخیص بده
            val finalMime = when {
                filename.endsWith(".apk", true) ->
                    "application/vnd.android.package-archive"

                else -> mimetype
            }

            request.setTitle(filename)
            request.setDescription("دانلود فایل ...")
            request.setMimeType(finalMime)

            // DownloadManager sends its own request outside the WebView, so the page's cookies and
            // user agent are copied over to keep the same session.
            request.addRequestHeader(
                "Cookie",
                CookieManager.getInstance().getCookie(url)
            )

            request.addRequestHeader("User-Agent", userAgent)

            request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )

            request.setAllowedOverMetered(true)
            request.setAllowedOverRoaming(true)

            // The file lands in the public Downloads folder under the guessed name.
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                filename
            )

            showToast(this, "در حال دانلود ...")

            // enqueue returns at once; DownloadManager performs the transfer and shows a
            // notification when it completes.
            downloadManager.enqueue(request)
        }

    }

    /**
     * Called from setupWebView before any client or bridge is installed.
     */
    private fun WebView.applySettings() {
        settings.apply {

            // Core
            javaScriptEnabled = true
            domStorageEnabled = true

            // Files & media
            allowFileAccess = true
            allowContentAccess = true
            mediaPlaybackRequiresUserGesture = false

            // Cache
            cacheMode = WebSettings.LOAD_DEFAULT
            databaseEnabled = true

            // DOM
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(false)

            // Media
            setSupportZoom(true)
            loadsImagesAutomatically = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // Cookies
            CookieManager.getInstance().setAcceptCookie(true)
            // Third-party cookies are enabled for this WebView instance.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this@applySettings, true)

            // Responsiveness
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false

        }

        // Hardware acceleration
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // The default user agent is kept and extended: it ends in sampleshop/ followed by the
        // app's versionName, or in plain sampleshop/ when that name is missing.
        val defaultUA = this.settings.userAgentString
        val appVersion = getAppVersion(this@BaseWebViewActivity)

        Log.d(TAG, "App version: $appVersion")

        this.settings.userAgentString = "$defaultUA sampleshop/$appVersion"
    }

    /**
     * No-op hooks for subclasses. The clients above call onLinkPressed when a link is checked,
     * then onPageStarted, onPageVisible and onPageFinished during a load, onPageError on failures
     * and onProgressComplete at 100 percent.
     */
    protected open fun onPageStarted() {}
    protected open fun onPageVisible() {}
    protected open fun onPageFinished(url: String) {}
    protected open fun onPageError() {}
    protected open fun onProgressComplete() {}
    protected open fun onLinkPressed(url: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Adds the WebView's back/forward list to the same bundle the activity saves.
        webView.saveState(outState)
    }

    /**
     * Registered in a property initializer, during construction, because registerForActivityResult
     * must be called before the activity is started.
     */
    private val fileChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            val data = result.data

            val uris: Array<Uri>? =
                if (result.resultCode == Activity.RESULT_OK) {

                    // A single pick in data takes priority over clipData; with clipData, every
                    // item's URI is passed in order. Cancelling, or a result with no data, gives
                    // null, which ends the WebView's chooser with no files.
                    when {
                        // single file
                        data?.data != null ->
                            arrayOf(data.data!!)

                        // multiple files
                        data?.clipData != null -> {
                            Array(data.clipData!!.itemCount) { index ->
                                data.clipData!!.getItemAt(index).uri
                            }
                        }

                        else -> null
                    }

                } else null

            // Cleared after answering, so the same callback is never answered twice.
            filePathCallback?.onReceiveValue(uris)
            filePathCallback = null
        }

    /**
     * Request waiting on the runtime permission dialog; set in onPermissionRequest, then answered
     * and cleared by permissionLauncher.
     */
    private var pendingPermissionRequest: PermissionRequest? = null

    /**
     * Also registered during construction; it answers pendingPermissionRequest with either grant
     * or deny.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->

            if (result.isNotEmpty() && result.values.all { it }) {

                // The request is granted only when the result is non-empty and every permission
                // was given; anything else, including an empty result, denies it.
                pendingPermissionRequest?.grant(
                    pendingPermissionRequest?.resources
                )

            } else {

                pendingPermissionRequest?.deny()

            }

            pendingPermissionRequest = null
        }
}
