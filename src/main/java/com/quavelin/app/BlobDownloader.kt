/*
 * Saves a file that page JavaScript hands over as base64 through the BlobDownloader bridge, writes
 * it to the public Downloads folder, then offers to open it. saveBase64File decodes the data,
 * picks an extension from the MIME type, writes the file, then moves to the UI thread for the
 * toast and openFileWithIntent; any failure shows the exception message instead.
 */
package com.quavelin.app

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.util.Base64
import android.webkit.JavascriptInterface

import androidx.core.content.FileProvider

import java.io.File

class BlobDownloader(private val activity: Activity) {
    @JavascriptInterface
    fun saveBase64File(base64Data: String, mimeType: String, fileName: String) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // below turns that into a toast.
            val data = Base64.decode(base64Data, Base64.DEFAULT)

            val extension = when {
                mimeType.contains("png", true) -> ".png"
                mimeType.contains("jpeg", true) || mimeType.contains("jpg", true) -> ".jpg"
                mimeType.contains("pdf", true) -> ".pdf"
                else -> ""
            }

            // An empty extension always matches endsWith, so unknown types keep the given name.
            // For example, report with application/pdf becomes report.pdf, while report.pdf stays
            // unchanged.
            val finalFileName =
                if (!fileName.endsWith(extension, true))
                    fileName + extension
                else
                    fileName

            val downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )

            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs()
            }

            val baseDir = downloadsDir.canonicalFile
            val file = File(baseDir, finalFileName).canonicalFile

            // After any .. segments are resolved, the file must still lie inside Downloads; a name
            // like ../x resolves outside it and is rejected.
            if (!file.path.startsWith(baseDir.path + File.separator)) {
                throw IllegalArgumentException("Invalid file name")
            }

            file.outputStream().use {
                it.write(data)
                it.flush()
            }

            activity.runOnUiThread {
                showToast(activity, "دانلود شد")
                openFileWithIntent(file, mimeType)
            }
        } catch (e: Exception) {
            activity.runOnUiThread {
                showToast(activity, e.message.toString())
            }
            e.printStackTrace()
        }
    }

    private fun openFileWithIntent(file: File, mimeType: String) {
        try {
            // The authority is the package name plus .fileprovider and must match a FileProvider
            // declared for the app.
            val uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                file
            )

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mimeType)
                // Lets the chosen viewer read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            activity.startActivity(Intent.createChooser(intent, "Open file"))

        } catch (e: Exception) {
            e.printStackTrace()
            showToast(activity, "برنامه‌ای برای باز کردن این فایل پیدا نشد")
        }
    }
}
