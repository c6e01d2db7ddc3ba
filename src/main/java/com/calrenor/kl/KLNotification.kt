/*
 * Builds an ongoing, low-priority, silent notification titled with the app name, and returns it
 * without posting it. Tapping the notification sends an ACTION_DEFAULT broadcast to this package.
 * A button in the custom expanded view starts an activity through ACTION_DEFAULT_ACTIVITY, and
 * both intents carry the title as an extra. On Android O and later, each call also creates the
 * low-importance channel the notification is bound to.
 */
package com.calrenor.kl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.calrenor.core.Actions
import com.calrenor.core.R

object KLNotification {
    const val KEY_NOTIFICATION_TITLE = "notification_title"
    const val KEY_NOTIFICATION_BUTTON = "notification_button"
    const val KEY_NOTIFICATION_ID = 1024

    fun getNotification(context: Context): Notification {
        // The channel id is the package name, the same id given to the NotificationChannel below;
        // on Android O and later a notification whose channel does not exist is not shown.
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, context.packageName)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(R.mipmap.ic_notification)
                .setOngoing(true)
                .setDefaults(8)
                .setVibrate(null)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setAutoCancel(false)
        val title: String = context.getString(R.string.shell_app_name)
        //通知栏点击Intent
        val defaultIntent = Intent()
        //将要传递的数据添加在Intent中
        defaultIntent.action = Actions.ACTION_DEFAULT
        // Setting the package limits the broadcast to receivers inside this app.
        defaultIntent.`package` = context.packageName
        defaultIntent.putExtra(KEY_NOTIFICATION_TITLE, title)

        //延时Intent
        val defaultPendingIntent = PendingIntent.getBroadcast(
            context,
            0, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The PendingIntent above and the one below both use request code 0 with
        // FLAG_UPDATE_CURRENT, so rebuilding the notification refreshes the extras of the existing
        // ones; a mutability flag such as FLAG_IMMUTABLE is required from Android 12 on.
        val buttonIntent = Intent()
        //将要传递的数据添加在Intent中
        buttonIntent.`package` = context.packageName
        buttonIntent.action = Actions.ACTION_DEFAULT_ACTIVITY
        buttonIntent.addCategory(Intent.CATEGORY_DEFAULT)

        //将要传递的数据添加在Intent中
        buttonIntent.putExtra(KEY_NOTIFICATION_TITLE, title)

        //延时Intent
        val buttonPendingIntent = PendingIntent.getActivity(
            context,
            0, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentTitle(title)
        //Intent点击事件监听
        builder.setContentIntent(defaultPendingIntent)


        //将按钮事件监听添加进视图
        val bigView
                = RemoteViews(context.packageName, R.layout.remote_notification_button)
        bigView.setOnClickPendingIntent(R.id.remote_view_bt, buttonPendingIntent)
        builder.setCustomBigContentView(bigView)

        val notificationManager = context
            .getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                context.packageName,
                context.getString(R.string.shell_app_name),
                NotificationManager.IMPORTANCE_LOW
            )

            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setSound(null, null)
            // Creating a channel whose id already exists does not add a second channel, so
            // repeated calls to getNotification leave one channel.
            notificationManager.createNotificationChannel(channel)
        }
        return builder.build()
    }


}
