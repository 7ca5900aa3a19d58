/*
 * Handles custom JPush messages delivered to this JPushMessageService. The extras JSON supplies
 * msgContent and messageActionType. While the app is in the background the message becomes a
 * system notification; in the foreground the raw message is posted on the EventBus. The
 * notification manager, and on Android O and later the channel, are set up on the first message
 * and kept in fields for later ones.
 */
package com.telrirex.aii.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.service.JPushMessageService
import com.telrirex.aii.App
import com.telrirex.aii.R
import com.telrirex.aii.activity.MainActivity
import library.ActivityStack
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class PushMessageReceiver : JPushMessageService() {
    /**
     * Stays null until the first onMessage; createChannel and showNotification reach it through
     * ?., so they do nothing while it is null.
     */
    var notificationManager: NotificationManager? = null
    /**
     * Stays empty below Android O, where NotificationCompat ignores the channel id; it becomes
     * AiiReceiver on O and later.
     */
    var channelId: String = ""
    var channelName: String = "OrderMessage"

    @RequiresApi(Build.VERSION_CODES.O)
    fun createChannel(id: String, name: String?) {
        // Creating a channel whose id already exists does not reset the importance or lights the
        // user may have changed.
        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
        // 设置通知出现时的闪灯（如果设备支持）
        channel.lightColor = Color.BLUE
        // 设置锁屏可见 VISIBILITY_PRIVATE=隐藏   VISIBILITY_PUBLIC=可见
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        notificationManager?.createNotificationChannel(channel)
    }

    /**
     * The message is posted only when a current activity is tracked and not destroyed; otherwise
     * it is dropped without notice.
     */
    private fun postToEventBus(message: CustomMessage) {
        if (ActivityStack.getInstance().mCurrentActivity != null) {
            val currentActivity = ActivityStack.getInstance().mCurrentActivity!!
            if (!currentActivity.isDestroyed) {
                EventBus.getDefault().post(message)
            }
        }
    }

    private fun showNotification(context: Context, actionType: String?, title: String, content: String?) {
        // 点击通知栏后跳转Activity
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("messageActionType", actionType)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every message share one PendingIntent,
        // each replacing its messageActionType extra. FLAG_ONE_SHOT lets that intent fire once.
        val pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)//点击后 启同移除
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.ic_logo)
                .setWhen(System.currentTimeMillis())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)//锁屏显示
                .setTicker(title)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)//最高级别
                .build()
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager?.notify(0, notification)
    }

    override fun onMessage(context: Context, customMessage: CustomMessage) {
        Log.e("PushMessageReceiver", "[onMessage] $customMessage")
        if (notificationManager == null) {
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = "AiiReceiver"
                channelName = "OrderMessage"
                createChannel(channelId, channelName)
            }
        }
        // Extras that are absent or not a JSON object read as an empty one; optString gives "" for
        // absent keys.
        val jsonObject = try {
            JSONObject(customMessage.extra ?: "{}")
        } catch (e: JSONException) {
            JSONObject()
        }
        val content = jsonObject.optString("msgContent")
        val messageActionType = jsonObject.optString("messageActionType")
        val title = customMessage.title
        val subTitle = customMessage.message
        val isForeground = App.isForeground()
        if (!isForeground) {
            // The notification uses the CustomMessage's message field as its title and the extras'
            // msgContent as its text.
            showNotification(context, messageActionType, subTitle, content)
        } else {
            postToEventBus(customMessage)
        }
    }

}
