/*
 * Turns each push message that carries a notification payload into a system notification whose tap
 * opens MainActivity. onMessageReceived hands the title and body to sendNotification, which builds
 * the tap intent, creates the channel on Android 8.0 and later, and posts under a fixed id.
 */
package net.lorrodor.lorrodor.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage

import net.lorrodor.lorrodor.MainActivity
import net.lorrodor.lorrodor.R

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Data-only messages have no notification payload and show nothing; a missing title
        // becomes "Notification" and a missing body an empty string.
        remoteMessage.notification?.let {
            sendNotification(it.title ?: "Notification", it.body ?: "")
        }
    }

    /**
     * The new token is not stored or sent anywhere here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    private fun sendNotification(title: String, messageBody: String) {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // FLAG_IMMUTABLE is required from Android 12 on; FLAG_ONE_SHOT lets the intent be sent
        // only once.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // The builder and the channel use this same id; on Android 8.0 and later a notification
        // whose channel does not exist is not shown.
        val channelId = "default_channel_id"
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.irpmi)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Create Notification Channel for Android 8.0+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "General Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            // Creating a channel whose id already exists does not make a second channel, so
            // calling this on every message is harmless.
            notificationManager.createNotificationChannel(channel)
        }
        // The id is always 0, so each new notification replaces the one before instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
