/*
 * Feeds push messages to the app's messaging service and reads what it posted through the shadow
 * NotificationManager. The service class is found as Android finds it, by resolving the
 * messaging-event intent against the manifest, so a wrong declaration fails here. The last test
 * checks that starting MainActivity asks for notification permission only when it is missing.
 */
package com.quavelin.app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Job 11: push messages as the FCM client library hands them to the manifest's service. */
@RunWith(AppTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private val service: MyFirebaseMessagingService by lazy {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.resolveService(event, 0)!!.serviceInfo.name
        Robolectric.buildService(Class.forName(name) as Class<Service>, event).create().get() as MyFirebaseMessagingService
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    @Test
    fun notificationPayloadIsShownAndOpensMainActivity() {
        // Both a notification payload and data keys are present, and the notification's title and
        // body must be the ones shown.
        service.onMessageReceived(RemoteMessage(bundleOf(
            "gcm.n.e" to "1", "gcm.notification.title" to "Sale", "gcm.notification.body" to "Half price",
            "title" to "data title", "body" to "data body")))

        val notification = notifications().single()
        assertEquals(NOTIF_CHANNEL_ID, notification.channelId)
        assertEquals("Sale", notification.text(Notification.EXTRA_TITLE))
        assertEquals("Half price", notification.text(Notification.EXTRA_TEXT))
        // Auto-cancel removes the notification on tap. The tap opens MainActivity in a fresh task,
        // and its intent carries no URL.
        assertTrue(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
        val tap = shadowOf(notification.contentIntent)
        assertTrue(tap.isActivityIntent)
        assertEquals(MainActivity::class.java.name, tap.savedIntent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.savedIntent.flags)
        assertNull(tap.savedIntent.data)
    }

    @Test
    fun dataKeysThenFixedTextsAndOneNotificationEach() {
        // A message carrying only data keys takes its texts from them. An empty message falls back
        // to fixed texts. Each message posts its own notification.
        service.onMessageReceived(RemoteMessage(bundleOf("title" to "Order sent", "body" to "On its way")))
        service.onMessageReceived(RemoteMessage(bundleOf()))

        val texts = notifications().map { it.text(Notification.EXTRA_TITLE) to it.text(Notification.EXTRA_TEXT) }
        // The pairs are compared as a set, so the order in which the shadow lists the
        // notifications does not matter.
        assertEquals(setOf("Order sent" to "On its way", "Notification" to "You received a message"), texts.toSet())
    }

    @Test
    fun newTokenIsLogged() {
        service.onNewToken("token-1")
        // The token appears only in the log under TAG, so the log is where it is checked.
        assertTrue(ShadowLog.getLogsForTag(TAG).any { it.msg == "FCM Token: token-1" })
    }

    @Test
    fun mainActivityAsksForNotificationsOnlyWhenNotAllowed() {
        // Without the grant, starting asks for POST_NOTIFICATIONS. After granting it, a second
        // start asks for nothing.
        val asked = shadowOf(startMain().get()).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertNull(shadowOf(startMain().get()).lastRequestedPermission)
    }
}
