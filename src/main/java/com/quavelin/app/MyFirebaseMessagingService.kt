/*
 * Turns each Firebase Cloud Messaging message this service receives into a notification on
 * NOTIF_CHANNEL_ID that opens MainActivity when tapped, and logs refreshed tokens.
 * onMessageReceived picks the text, and showNotification builds and posts it.
 */
package com.quavelin.app

import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.random.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "Notification received. $remoteMessage")

        // Each field falls back from the notification payload to the data map, then to fixed text.
        // A data-only message with title "Sale" shows "Sale" with the body "You received a
        // message".
        val title = remoteMessage.notification?.title
            ?: remoteMessage.data["title"] ?: "Notification"
        val body = remoteMessage.notification?.body
            ?: remoteMessage.data["body"] ?: "You received a message"

        // Show the notification
        showNotification(title, body)
    }

    private fun showNotification(title: String, message: String) {
        // Intent that opens the app when notification is tapped
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, dropping any screens
        // already open. The intent carries no data, so MainActivity loads INITIAL_URL.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, NOTIF_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true) // dismiss after tap
            .setContentIntent(pendingIntent)
            .build()

        // A random id per message lets notifications stack rather than replace each other.
        NotificationManagerCompat.from(this).notify(Random.nextInt(), notification)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "FCM Token: $token")
    }
}
