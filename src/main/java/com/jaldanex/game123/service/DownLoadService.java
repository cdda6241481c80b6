/*
 * Downloads a new app version described by a CheckUpdate extra and shows the progress in one
 * notification. onStartCommand creates the channel, posts an ongoing notification at 0%, works out
 * the target directory and file name, and starts the shared Downloader with a listener. The
 * listener reuses the builder and manager fields: progress updates the bar, success turns the
 * notification into a tap-to-install broadcast and starts installing at once, and failure removes
 * the notification and shows a toast.
 */
package com.jaldanex.game123.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jaldanex.game123.R;
import com.jaldanex.game123.receiver.NotificationClickReceiver;
import com.jaldanex.game123.updates.CheckUpdate;
import com.jaldanex.game123.utils.Downloader;
import com.jaldanex.game123.utils.FileUtils;
import com.jaldanex.game123.utils.InstallUtils;
import com.jaldanex.game123.utils.ToastUtils;

import java.io.File;

/**
 * 下载app更新版本 的service
 */

public class DownLoadService extends Service {
    /**
     * Channel id used both to create the channel and to build notifications; on Android O and
     * later the two must match or nothing is shown.
     */
    private static final String CHANNEL = "update";
    /**
     * Progress and completion are all posted under this id, so they replace one notification;
     * NotificationClickReceiver compares against it before installing.
     */
    public static final int NOTIFY_ID = 0;
    /**
     * Written in onStartCommand and read later by the listener when the download ends.
     */
    private String appPath;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Gets the manager once but always makes a fresh builder, so each start begins from a 0% bar
     * rather than from the last download's state.
     */
    private void setNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        mBuilder = new NotificationCompat.Builder(this, CHANNEL);
        mBuilder.setContentTitle(getResources().getString(R.string.string_new_version_downloading));
        mBuilder.setProgress(100, 0, false);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher, 10000);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher));
        mBuilder.setOngoing(true);//ongoing while downloading
        mBuilder.setAutoCancel(false);
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service; such a restart starts
        // nothing.
        if (intent != null) {
            final CheckUpdate checkUpdate = (CheckUpdate) intent.getSerializableExtra("check_update");
            // Channels exist only from Android O on; creating one that already exists keeps it, so
            // repeating this on every start leaves a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                createNotificationChannel(CHANNEL, "download", NotificationManager.IMPORTANCE_HIGH);
            }
            setNotification();

            // Dots are dropped from the version for the file name, e.g. "1.0.1" becomes "101".
            String version = checkUpdate.getNewVersion().replace(".", "");
            appPath = FileUtils.getExternalFileDir(FileUtils.apkDirName)
                    + String.format(FileUtils.apkName, version);

            // dir and fileName are normalised so that joining them gives exactly one slash, e.g.
            // ".../apk" becomes ".../apk/" and "/x.apk" becomes "x.apk".
            String dir = FileUtils.getExternalFileDir(FileUtils.apkDirName);
            if ('/' != dir.charAt(dir.length() - 1)) {
                dir += '/';
            }
            String fileName = String.format(FileUtils.apkName, version);
            if ('/' == fileName.charAt(0)) {
                fileName = fileName.substring(1);
            }

            if (Downloader._instance == null) {
                Downloader._instance = new Downloader();
            }
            Downloader downloader = Downloader._instance;
            String downloadUrl = checkUpdate.getNewVersionDownloadUrl();
            Downloader.OnDownloadListener listener = new Downloader.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    Intent localIntent = new Intent(DownLoadService.this, NotificationClickReceiver.class);
                    localIntent.putExtra("notificationId", NOTIFY_ID);
                    // The path travels in the extras, so tapping the finished notification can
                    // install again through NotificationClickReceiver.
                    localIntent.putExtra("app_path", appPath);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes a later download reuse this
                    // PendingIntent with new extras; a mutability flag is required when targeting
                    // Android 12 or later.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(DownLoadService.this, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    mBuilder.setContentTitle(getResources().getString(R.string.string_new_version_download_completed));
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher, 10000);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    mBuilder.setProgress(100, 100, false);
                    Notification notification = mBuilder.build();
                    // Assigning flags drops the builder's ongoing flag, so the finished
                    // notification can be dismissed and disappears when tapped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击自动取消
                    notification.contentIntent = pendingIntent;

                    mNotificationManager.notify(NOTIFY_ID, notification);

                    // Installation starts right away; the notification tap is a second route to
                    // the same install.
                    InstallUtils.apkInstall(appPath);
                }

                @Override
                public void onDownloading(int progress) {
                    mBuilder.setContentTitle(getResources().getString(R.string.string_new_version_downloading));
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher, 10000);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(DownLoadService.this.getResources(), R.mipmap.ic_launcher));
                    mBuilder.setProgress(100, progress, false);

                    Notification notification = mBuilder.build();
                    // The assignment overrides the builder's flags and keeps the progress
                    // notification ongoing, so it cannot be swiped away.
                    notification.flags = Notification.FLAG_ONGOING_EVENT; // 禁止自动取消
                    mNotificationManager.notify(NOTIFY_ID, notification);
                }

                @Override
                public void onDownloadFailed(Exception ex) {
                    mNotificationManager.cancel(NOTIFY_ID);

                    ToastUtils.showToast("Net is poor, please check and then try open again");
                }


            };
            // start a download only when none is running
            if (!downloader.downloading) {
                // When a download is already running, this start's listener and URL are ignored,
                // and the running download keeps reporting to its own listener.
                downloader.listener = listener;
                downloader.downloading = true;
                (downloader.task = downloader.new DownloadTask()).execute(downloadUrl, dir, fileName);
            }
        }
        // The default Service return value lets the system restart the service after it is killed,
        // which is why a null intent is handled above.
        return super.onStartCommand(intent, flags, startId);
    }
}
