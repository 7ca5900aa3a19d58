/*
 * Handles JPush broadcasts. A registration broadcast only logs its id. Any other broadcast with a
 * non-empty extra string is shown as a system notification when the app is in the background, or
 * as an alert dialog on the tracked current activity when it is in the foreground. The extra JSON
 * supplies the content and action type, and the title falls back to the msg_order_notice string
 * when the broadcast carries none. The notification manager, and on Android O and later the
 * channel, are created on the first broadcast this instance receives.
 */
package com.telrirex.aii.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.telrirex.aii.App
import com.telrirex.aii.R
import com.telrirex.aii.activity.MainActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import library.ActivityStack
import library.AppContextHolder
import library.Log2
import org.json.JSONException
import org.json.JSONObject

class PushReceiver : BroadcastReceiver() {
    /**
     * Set on the first onReceive; createChannel and showNotification reach it through ?., so they
     * do nothing while it is null.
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
     * The dialog appears only when a current activity is tracked and not destroyed; otherwise the
     * message is dropped. setCancelable(false) means only the positive button closes it.
     */
    private fun showDialog(title: String, content: String, actionType: String) {
        if (ActivityStack.getInstance().mCurrentActivity != null) {
            val currentActivity = ActivityStack.getInstance().mCurrentActivity!!
            if (!currentActivity.isDestroyed) {
                MaterialAlertDialogBuilder(currentActivity, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(AppContextHolder.context.getString(R.string.msg_accept_when_notify)) { dialog, which ->
                            dialog.dismiss()
                        }
                        .setCancelable(false)
                        .show()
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

    override fun onReceive(context: Context, intent: Intent) {
        if (notificationManager == null) {
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = "AiiReceiver"
                channelName = "OrderMessage"
                createChannel(channelId, channelName)
            }
        }
        // Broadcasts without extras match neither branch and are ignored.
        val bundle = intent.extras
        // The registration check comes first, so a registration broadcast never reaches the
        // message branch, even when it also carries an extra.
        if (bundle != null && "cn.jpush.android.intent.REGISTRATION" == intent.action) {
            val regId = bundle.getString("cn.jpush.android.REGISTRATION_ID")!!
            Log2.log("PushReceiver", "[MyReceiver] 接收Registration Id : $regId")
            Log2.log("==========", "JPush推送成功")
        } else if (bundle != null && !TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
            Log2.log("接收到的消息", bundle.getString("cn.jpush.android.EXTRA"))
            val extra = bundle.getString("cn.jpush.android.EXTRA")
            // An absent or empty TITLE falls back to the localized msg_order_notice string. For
            // example, a broadcast with an EXTRA but no TITLE is shown under that string.
            var title = bundle.getString("cn.jpush.android.TITLE")
            if (title == null || title.isEmpty()) {
                title = AppContextHolder.context.getString(R.string.msg_order_notice)
            } else {
                title = bundle.getString("cn.jpush.android.TITLE")!!
            }
            if (extra != null && extra.isNotEmpty()) {
                // Extra that is not a JSON object reads as an empty one; absent keys read as "".
                val jsonObject = try {
                    JSONObject(extra)
                } catch (e: JSONException) {
                    JSONObject()
                }
                val content = jsonObject.optString("msgContent")
                val messageActionType = jsonObject.optString("messageActionType")
                val isForeground = App.isForeground()
                // In the background the message becomes a system notification; otherwise a dialog
                // is attempted on the tracked activity.
                if (!isForeground) {
                    // title can't be null here, because both branches of the title check assign it
                    // a value.
                    showNotification(context, messageActionType, title!!, content)
                } else {
                    showDialog(title!!, content, messageActionType)
                }
            }
        }
    }

}
