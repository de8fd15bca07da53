/*
 * Provides string checks that sort WebView links by scheme and host, plus helpers that hand links
 * to other apps or show toasts. BaseWebViewActivity uses the checks to decide which links leave
 * the WebView, and it uses the open helpers to start the matching intents.
 */
package com.quavelin.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.net.toUri

/**
 * These prefix checks are case-sensitive, so MAILTO: or TEL: does not match.
 */
fun String.isMailLink(): Boolean = startsWith("mailto:")
fun String.isTelLink(): Boolean = startsWith("tel:")

// A link whose host is not the app's own host. Links without a host stay in the WebView.
fun String.isExternalUrl(): Boolean = toUri().host?.equals(DOMAIN_URL, true) == false

// A link whose host is one of bankDomains or a subdomain of one.
fun String.isBankUrl(): Boolean = toUri().host?.lowercase()?.let { host ->
    bankDomains.any { host == it || host.endsWith(".$it") }
} ?: false

/**
 * ACTION_SENDTO with the mailto URI lets a mail app open a draft addressed from the link.
 */
fun openMailIntent(activity: Activity, url: String) =
    activity.startActivity(Intent(Intent.ACTION_SENDTO, url.toUri()))

fun openTelIntent(activity: Activity, url: String) =
    activity.startActivity(Intent(Intent.ACTION_DIAL, url.toUri()))

/**
 * Falls back through openInApp to openUrlIntent when the package is not installed.
 */
fun openInstagramIntent(activity: Activity, uri: Uri) = openInApp(activity, uri, "com.instagram.android")

fun openTelegramIntent(activity: Activity, uri: Uri) = openInApp(activity, uri, "org.telegram.messenger")

fun openUrlIntent(activity: Activity, url: String) =
    activity.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))

// Opens the link in the given app, or in the browser when that app is not installed.
private fun openInApp(activity: Activity, uri: Uri, packageName: String) {
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage(packageName))
    } catch (e: ActivityNotFoundException) {
        openUrlIntent(activity, uri.toString())
    }
}

/**
 * Needs a thread with a Looper, which is why BlobDownloader calls it through runOnUiThread.
 */
fun showToast(context: Context, message: String) =
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

/**
 * A missing versionName gives an empty string.
 */
fun getAppVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
