/*
 * Hosts the app's WebView screen and drives the progress bar, swipe-to-refresh layout and error
 * container from the page callbacks it overrides. A launch or new intent becomes a URL, which is
 * kept only when it points at the home host and otherwise replaced by INITIAL_URL. A saved bundle
 * restores the page instead of loading one. Back walks the WebView history first. Then, when
 * backToHome is set, it reloads home and wipes the history. After that it needs a second tap
 * within a time window to exit.
 */
package com.quavelin.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.quavelin.app.databinding.ActivityMainBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    private lateinit var binding: ActivityMainBinding
    // Track the last back press time to handle double back to exit
    private var backPressedTime: Long = 0
    /**
     * Set when back reloads home. onPageFinished consumes it once and clears the history, so a
     * later back press with no history reaches the exit check.
     */
    private var clearHistoryOnHome = false

    /**
     * Reads binding, so using it before onCreate inflates the layout throws.
     */
    override val webView: WebView
        get() = binding.webView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Edge-to-Edge system bars handling
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding by the system bar insets keeps the content out from under the status and
            // navigation bars.
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        binding.btnRetry.setOnClickListener {
            // Reloads only when isNoNetError is set, and clears it. Any other error steps back a
            // page.
            if (isNoNetError) {
                webView.reload()
                isNoNetError = false
            } else {
                webView.goBack()
            }
        }

        askNotificationPermission()

        Log.d(TAG, "App created!")

        // Initialize WebView
        setupWebView()

        // Restore or load URL
        if (savedInstanceState != null) {
            // On recreation the WebView's saved state is restored and the intent is not loaded
            // again.
            webView.restoreState(savedInstanceState)
        } else {
            handleIntent(intent)
        }

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                // Back is swallowed while the error page shows, so only retry leaves it.
                if (binding.containerError.visibility == View.VISIBLE) {
                    return
                }

                if (webView.canGoBack()) {
                    binding.progressBar.visibility = View.VISIBLE
                    webView.goBack()
                } else if (backToHome) {
                    webView.loadUrl(INITIAL_URL)
                    // مهم: پاک کردن تاریخچه تا برگشت بعدی برای اپ بسته شود
                    // The load is asynchronous, so onPageFinished clears the history once home is in it.
                    clearHistoryOnHome = true
                    backToHome = false
                } else {
                    // منطق Double Tap to Exit
                    if (backPressedTime + BACK_PRESS_EXIT_DURATION > System.currentTimeMillis()) {
                        // The first press stores its time and shows a toast. If the window were
                        // 2000 ms, a second press 1500 ms later exits, while one 2500 ms later
                        // toasts again. backPressedTime starts at 0, so the first press never
                        // exits.
                        finish()
                    } else {
                        showToast(this@MainActivity, "برای خروج دوباره ضربه بزنید")
                        backPressedTime = System.currentTimeMillis()
                    }
                }
            }
        })

        binding.swipeRefreshLayout.setOnRefreshListener {
            // اگر کاربر در هر صفحه‌ای بود، صفحه را ریلود کن
            webView.reload()
        }
    }

    private fun askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    1001
                )
            }
        }
    }

    private fun handleIntent(intent: Intent?) {
        // A missing URL, or one failing isAppUrl, falls back to INITIAL_URL.
        val url = intent?.dataString?.takeIf { isAppUrl(it) } ?: INITIAL_URL
        // A repeated intent for the page already shown does not reload it.
        if (webView.url != url) {
            // No target is passed, so getCustomHeaders returns an empty map.
            webView.loadUrl(url, getCustomHeaders())
        }
    }

    private fun isAppUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val home = Uri.parse(INITIAL_URL)
        val scheme = uri.scheme
        return (scheme.equals("https", ignoreCase = true) || scheme.equals("http", ignoreCase = true)) &&
                uri.encodedAuthority.equals(home.encodedAuthority, ignoreCase = true)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls then see this intent, not the starting one.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun getCustomHeaders(targetUrl: String? = null): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        if (targetUrl != null) headers["Referer"] = targetUrl
        return headers
    }

    private fun showErrorPage() {
        webView.visibility = View.GONE
        binding.containerError.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
    }

    private fun showWebView() {
        webView.visibility = View.VISIBLE
        binding.containerError.visibility = View.GONE
        // The progress bar is shown here because this runs as a page starts; later callbacks hide
        // it.
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun onPageStarted() {
        super.onPageStarted()
        showWebView()
    }

    override fun onPageError() {
        super.onPageError()
        showErrorPage()
        binding.swipeRefreshLayout.isRefreshing = false
    }

    override fun onPageFinished(url: String) {
        super.onPageFinished(url)
        // Resetting first means only the page finished after the back-to-home load wipes the
        // history.
        if (clearHistoryOnHome) {
            clearHistoryOnHome = false
            webView.clearHistory()
        }
        binding.progressBar.visibility = View.GONE
        binding.swipeRefreshLayout.isRefreshing = false
    }

    override fun onProgressComplete() {
        super.onProgressComplete()
    }

    override fun onLinkPressed(url: String) {
        super.onLinkPressed(url)
        binding.progressBar.visibility = View.VISIBLE
        val segments = Uri.parse(url).pathSegments
        Log.d(TAG, "Segments: $segments")
        // غیرفعال کردن رفرش در صفحات panel-2
        // contains matches whole path segments only. "/a/panel-2/b" disables refresh, but
        // "/panel-20" does not.
        val isPanel2 = segments.contains("panel-2")
        binding.swipeRefreshLayout.isEnabled = !isPanel2 // در صفحات panel-2 غیرفعال می‌شود
    }

    override fun onPageVisible() {
        super.onPageVisible()
        binding.progressBar.visibility = View.GONE
    }
}
