/*
 * Turns Firebase Cloud Messaging notification payloads into local notifications. onMessageReceived
 * passes a non-null notification body to sendNotification. That method creates the channel on
 * Android O and later and posts the text under one fixed id, with a tap that broadcasts to
 * NotificationClickReceiver. getToken only fetches the registration token and logs it.
 */
package com.jaldanex.game123.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jaldanex.game123.R;
import com.jaldanex.game123.receiver.NotificationClickReceiver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    private static final String CHANNEL = "messaging";
    /**
     * Differs from DownLoadService.NOTIFY_ID, so a message neither replaces the download
     * notification nor triggers an install when tapped.
     */
    public static final int NOTIFY_ID = 10;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;


    /**
     * Runs asynchronously; the token or the failure is only logged, and nothing is stored or
     * returned.
     */
    public static void getToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d(TAG, token);
                    }
                });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Only the notification part is read, and data payloads are ignored. For notification
        // messages Firebase calls this method only while the app is in the foreground; otherwise
        // the system tray shows them itself.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String messageBody = remoteMessage.getNotification().getBody();
            if (remoteMessage.getNotification().getBody() != null) {
                sendNotification(messageBody);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        // New tokens are passed only to the superclass and are not kept or sent anywhere.
        super.onNewToken(s);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, NotificationClickReceiver.class);
        intent.putExtra("notificationId", NOTIFY_ID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code NOTIFY_ID and fixed extras mean every message gets an equivalent
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, NOTIFY_ID, intent,
                PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher, 10000);
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the channel must exist before notify, or the notification is
        // dropped; creating it again each time keeps one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id makes each new message replace the previous one instead of stacking.
        notificationManager.notify(NOTIFY_ID, notificationBuilder.build());
    }

}
