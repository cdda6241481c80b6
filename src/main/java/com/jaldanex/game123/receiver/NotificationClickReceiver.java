/*
 * Handles taps on the app's notifications: when the notificationId extra equals
 * DownLoadService.NOTIFY_ID, it installs the APK at the app_path extra; any other id, including
 * the default -1, is only logged.
 */
package com.jaldanex.game123.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaldanex.game123.service.DownLoadService;
import com.jaldanex.game123.utils.InstallUtils;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("notificationId", -1);
        if (id == DownLoadService.NOTIFY_ID) {
            String path = intent.getStringExtra("app_path");
            InstallUtils.apkInstall(path);
        } else {
            Log.d("NotificationClick",String.valueOf(id));
        }
    }
}
