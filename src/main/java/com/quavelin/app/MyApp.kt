/*
 * Runs at process start to create the high-importance notification channel that the messaging
 * service posts to. It then requests the Firebase Cloud Messaging token asynchronously and logs it
 * on success.
 */
package com.quavelin.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class MyApp : Hilt_MyApp() {

    @Inject
    lateinit var notificationManager: NotificationManager

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate(), which with Hilt is where notificationManager gets injected.
        // Calling it earlier would hit an uninitialized lateinit.
        createNotificationChannel()

        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            Log.d("FCM", "TOKEN: $token")
        }

    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIF_CHANNEL_ID,
                "FCM Notifications",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Firebase Cloud Messaging Notifications"
            notificationManager.createNotificationChannel(channel)
        }
    }
}
