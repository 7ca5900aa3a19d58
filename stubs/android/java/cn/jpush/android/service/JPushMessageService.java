// Stand-in for the JPush Android SDK (cn.jpush.android), written for this project: only the
// members the app calls.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.CustomMessage;

/**
 * Base of the app's push callback service. The push connection itself is not part of the
 * stand-in: whoever delivers a message (e.g. a test) calls onMessage directly.
 */
public class JPushMessageService extends Service {

    /** A custom message arrived. */
    public void onMessage(Context context, CustomMessage customMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
