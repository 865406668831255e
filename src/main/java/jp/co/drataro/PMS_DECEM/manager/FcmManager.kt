/*
 * Handles Firebase Cloud Messaging events: a refreshed token is saved to preferences, and a
 * message with a notification payload becomes a system notification that opens MainActivity. Its
 * title, body and optional "action" data entry go to sendNotification, which puts the action into
 * the launch intent, creates the channel and posts only if notification permission is granted.
 */
package jp.co.drataro.PMS_DECEM.manager

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import jp.co.drataro.PMS_DECEM.R
import jp.co.drataro.PMS_DECEM.ui.main.MainActivity
import jp.co.drataro.PMS_DECEM.util.Logger
import jp.co.drataro.PMS_DECEM.util.Util

class FcmManager : FirebaseMessagingService()
{
	companion object
	{
		// Inside the companion, javaClass is the companion object's class, so this tag is its
		// simple name rather than FcmManager's.
		private val TAG = javaClass.simpleName
	}

	override fun onNewToken(token: String)
	{
		super.onNewToken(token)

		Logger.d(TAG, "Refreshed fcm token")
		// Save fcm token
		PrefManager.putValue(PrefManager.Keys.FCM_TOKEN, token)
	}

	override fun onMessageReceived(message: RemoteMessage)
	{
		super.onMessageReceived(message)

		Logger.d(TAG, "From: ${message.from}")

		// Messages with no notification part produce nothing here.
		message.notification?.let {
			val title = it.title ?: "PigPointClub"
			val body = it.body ?: ""
			// A missing "action" key, or empty data, gives an empty action, which the launch
			// intent still carries.
			val action = if (message.data.isNotEmpty()) message.data["action"] ?: "" else ""
			sendNotification(title = title, body = body, action = action, channelId = it.channelId)
		}
	}

	private fun sendNotification(title: String, body: String, action: String, channelId: String?)
	{
		val context = this@FcmManager
		val intent = Intent(context, MainActivity::class.java).apply {
			putExtra("action", action)
		}
		// The request code is the action's hash, so each action has its own PendingIntent and
		// FLAG_UPDATE_CURRENT replaces only the extras of a notification with the same action.
		val pendingIntent = PendingIntent.getActivity(context, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

		// set channel ID
		val notificationChannelId = if (channelId.isNullOrBlank()) "pms_decem_notification_channel" else channelId
		val builder = NotificationCompat.Builder(context, notificationChannelId).apply {
			setSmallIcon(R.mipmap.ic_notification)
			setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
			setContentTitle(title)
			setContentText(body)
			setAutoCancel(true)
			setContentIntent(pendingIntent)
		}

		// Create Notification Channel in Android O
		val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
		// Runs on every notification, so a channel ID supplied by the message is created on first
		// use with this same name and importance.
		val channel = NotificationChannel(notificationChannelId, "通知", NotificationManager.IMPORTANCE_DEFAULT)
		manager.createNotificationChannel(channel)

		NotificationManagerCompat.from(context).apply {
			// Without POST_NOTIFICATIONS granted, the built notification is dropped without
			// logging.
			if (Util.checkPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS))
			{
				// A random ID keeps each notification separate instead of replacing the previous
				// one; a repeated ID would replace the earlier notification.
				val notificationId = (0..Int.MAX_VALUE).random()
				notify(notificationId, builder.build())
			}
		}
	}
}
