/*
 * Receives Firebase Cloud Messaging pushes and turns data messages meant for the signed-in user
 * into system notifications. onMessageReceived checks the push settings first.
 * sendPushNotification then checks the receiver, picks the target activity and applies the chat
 * and profile-view rules. showNotification builds the notification and posts it on a single
 * channel. The static collections on ChatboxDialogActivity and ViewActivity are shared state, and
 * onMessageReceived creates them when they are null before the rules read them.
 */
package ru.privalix.app.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Build

import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import me.leolin.shortcutbadger.ShortcutBadger

import java.net.HttpURLConnection
import java.net.URL

import ru.privalix.app.R
import ru.privalix.app.activities.ChatboxDialogActivity
import ru.privalix.app.activities.UsersFragment
import ru.privalix.app.activities.ViewActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils

class MessagingService : FirebaseMessagingService() {

    /**
     * Downloads the image at imageUrl on the calling thread and decodes it. A bad URL or a network
     * error is swallowed and gives null.
     */
    private fun getBitmapfromUrl(imageUrl: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            bitmap = BitmapFactory.decodeStream(input)
        } catch (e: Exception) {}
        return bitmap
    }

    /**
     * Returns a copy of bitmap masked to a circle whose radius is half the width. For example, a
     * 100x60 bitmap gets a circle centred at (50,30) with radius 50, which is clipped at the top
     * and bottom.
     */
    private fun getCroppedBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        try {
            val canvas = Canvas(output)
            val color = -0xbdbdbe
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = color
            canvas.drawCircle((bitmap.width / 2).toFloat(), (bitmap.height / 2).toFloat(),
                (bitmap.width / 2).toFloat(), paint)
            // SRC_IN keeps the bitmap's pixels only where the circle has already set alpha, so
            // everything outside the circle stays transparent and the circle's own colour is
            // discarded.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
        } catch (e: Exception) {}
        return output
    }

    /**
     * Returns early without a notification in these cases: receiver_id differs from the signed-in
     * id, the matching push setting is off, the chat with the sender is open, the same viewer
     * already triggered a profile push within ALERT_TIME, or any step in the outer try throws.
     */
    private fun sendPushNotification(data: Map<String, String>) {
        var uid = 0
        var title: String? = null
        var message: String? = null
        var action: String? = null
        var intent: Intent? = null
        var notificationId = 0
        var msgCount = 0
        uid = Utils.getIntItem(data, "receiver_id")
        if (uid != AuthHelper.getId()) {
            return
        }
        try {
            title = Utils.getStringItem(data, "title")
            message = Utils.getStringItem(data, "message")
            val activity = Utils.getStringItem(data, "activity")
            action = Utils.getStringItem(data, "action")
            // Each push takes the next id from SettingsHelper.lastNotificationId. That id is used
            // both as the notify id and as the PendingIntent request code, so successive
            // notifications do not replace each other.
            notificationId = ++SettingsHelper.lastNotificationId
            // An empty activity key opens UsersFragment. Any other unknown name is looked up by
            // reflection under "<packageName>.activities"; if Class.forName throws, the outer
            // catch drops the push.
            val cls = when (activity) {
                "ChatActivity" -> ChatboxDialogActivity::class.java
                "ProfileActivity" -> ViewActivity::class.java
                "" -> UsersFragment::class.java
                else -> Class.forName("${this.packageName}.activities.$activity")
            }
            intent = Intent(this, cls)
            if (activity == "ChatActivity") {
                // Chat notifications are built only when pushMessages reads true; when false the
                // push is dropped.
                if (Convert.booleanValue(SettingsHelper.pushMessages)) {
                    try {
                        val contactId = Utils.getIntItem(data, "contact_id")
                        val contactName = Utils.getStringItem(data, "contact_name")
                        // Adds notificationId to the shared list unless it is already there. When
                        // the list is null, both safe calls are skipped.
                        if (ChatboxDialogActivity.dialogUserIdsForNotify?.contains(notificationId) != true)
                            ChatboxDialogActivity.dialogUserIdsForNotify?.add(notificationId)
                        // msg_count later becomes the notification number. The launcher badge is
                        // set from all_msg_count before the open-dialog check, so it updates even
                        // when no notification is posted.
                        msgCount = Utils.getIntItem(data, "msg_count")
                        ShortcutBadger.applyCount(this, Utils.getIntItem(data, "all_msg_count"))
                        // No notification while the dialog with this contact is open
                        if (ApplicationHelper.getInstance()?.activity != null &&
                                ApplicationHelper.getInstance()?.activity is ChatboxDialogActivity &&
                                (ApplicationHelper.getInstance()?.activity as ChatboxDialogActivity).contactId == contactId) {
                            return
                        }
                        intent.putExtra("contact_id", contactId)
                        intent.putExtra("contact_name", contactName)
                        intent.putExtra("from_notification", true)
                    } catch (e: java.lang.Exception) {
                        // A failure here only loses the extras. The notification is still shown,
                        // and it opens the chat screen without contact details.
                        e.printStackTrace()
                    }
                } else {
                    return
                }
            } else if (activity == "ProfileActivity") {
                // Profile-view notifications are suppressed when pushViewProfile reads false, the
                // same sense as chat.
                if (!Convert.booleanValue(SettingsHelper.pushViewProfile)) {
                    return
                } else {
                    try {
                        // viewer_id defaults to 0 when it is absent, so all such pushes share one
                        // throttle entry.
                        var viewerId = 0
                        if (data.containsKey("viewer_id")) {
                            viewerId = Utils.getIntItem(data, "viewer_id")
                        }
                        if (ViewActivity.profileIdsForNotify == null) {
                            ViewActivity.profileIdsForNotify = HashMap()
                        }
                        val nowTime = System.currentTimeMillis()
                        // Keyed by viewerId, so a repeat view by the same viewer finds the stored
                        // timestamp of the earlier push.
                        if (ViewActivity.profileIdsForNotify?.containsKey(viewerId) == true) {
                            // If the stored timestamp is within ALERT_TIME of now, the push is
                            // dropped. Example: stored at 1,000,000 ms, a push at 1,200,000 gives
                            // 1,200,000 - 300,000 = 900,000 < 1,000,000, so it is dropped; a push
                            // at 1,400,000 passes. A value that is not a Long counts as 0 and
                            // never blocks.
                            if (nowTime - ALERT_TIME < (ViewActivity.profileIdsForNotify!![viewerId] as? Long ?: 0L)) {
                                return
                            }
                            // Once the window has passed, the entry is removed rather than
                            // refreshed, so this viewer's next push takes the else branch and
                            // records a new timestamp.
                            ViewActivity.profileIdsForNotify?.remove(viewerId)
                        } else if (ViewActivity.profileIdsForNotify != null) {
                            ViewActivity.profileIdsForNotify!![viewerId] = nowTime
                        }
                        intent.putExtra("id", viewerId)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // Any exception while reading the payload or resolving the class ends handling
            // silently.
            return
        }

        try {
            showNotification(title, message, intent, notificationId, msgCount, action, data)
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * On Android 8.0 and later, the channel is created only when it does not yet exist; the
     * notification is then built on it and posted under notificationId.
     */
    private fun showNotification(title: String?, message: String?, intent: Intent?, notificationId: Int, msgCount: Int, action: String?, data: Map<String, String>) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "SOULCOMPANION"
        val channelName = getString(R.string.application_name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
            val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)

            notificationManager.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(this, channelId)

        // For missed-call pushes, the incoming-call notification is dismissed when its stored id
        // is positive. Title and text are taken from the payload, but the setContentTitle and
        // setContentText calls below run later and take precedence.
        if (action == "MISSED_VIDEO_CALL" || action == "MISSED_AUDIO_CALL") {
            val incomingNotificationId = SettingsHelper.incomingNotificationId
            if (incomingNotificationId > 0) {
                Utils.closeNotificationById(incomingNotificationId)
            }
            if (data.containsKey("title")) {
                val xorTitle = Utils.getStringItem(data, "title")
                builder.setContentTitle(xorTitle)
            }
            if (data.containsKey("body")) {
                val xorBody = Utils.getStringItem(data, "body")
                builder.setContentText(xorBody)
            }
        }

        // Above API 31 the intent is FLAG_MUTABLE, from API 24 to 31 it is FLAG_IMMUTABLE, and
        // below that it only has FLAG_UPDATE_CURRENT. In every case FLAG_UPDATE_CURRENT replaces
        // the extras of a matching PendingIntent with the same request code.
        val pIntent = PendingIntent.getActivity(this, notificationId, intent,
            if (Build.VERSION.SDK_INT > 31) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            else if (Build.VERSION.SDK_INT > 23) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT)

        with(builder) {
            setTicker(title)
            setWhen(0L)
            setAutoCancel(true)
            setContentIntent(pIntent)
            setContentTitle(title)
            setSmallIcon(R.mipmap.ic_launcher)
            setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            setContentText(message)

            setDefaults(Notification.DEFAULT_SOUND)
            // Only a positive count is shown as the number; non-chat pushes keep 0 and show none.
            if (msgCount > 0) {
                setNumber(msgCount)
            }
        }

        val notification = builder.build()

        notificationManager.notify(notificationId, notification)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Creates both shared collections before any rule reads them; without this, the chat
        // list's safe-call add would be skipped.
        if (ChatboxDialogActivity.dialogUserIdsForNotify == null) ChatboxDialogActivity.dialogUserIdsForNotify = ArrayList()
        if (ViewActivity.profileIdsForNotify == null) ViewActivity.profileIdsForNotify = HashMap()
        // Messages are handled when either push flag is true; each branch then drops its own type
        // when its flag is false.
        if (SettingsHelper.pushMessages || SettingsHelper.pushViewProfile) {
            //Check if the message contains data
            if (remoteMessage.data.isNotEmpty()) {
                // Any exception from handling is swallowed and the message is dropped.
                try {
                    val data = remoteMessage.data
                    sendPushNotification(data)
                } catch (e: Exception) {}
            }
        }
    }

    override fun onNewToken(token: String) {
        // Only records the refreshed registration token in SettingsHelper.fcmRegToken.
        SettingsHelper.fcmRegToken = token
    }

    companion object {
        /**
         * 5 × 60 × 1000 = 300,000 ms, the window within which repeated profile-view pushes from
         * one viewer are dropped.
         */
        private const val ALERT_TIME = 5L * 60L * 1000L
    }
}
