/*
 * Runs the app under Robolectric as one long test that polls for a fixed time. It prints each new
 * WebView URL, started service, started activity, notification set and toast. Started services are
 * really created and given a start command, so service work such as an update download runs inside
 * the loop. The loop length comes from the start.seconds system property and defaults to 20
 * seconds.
 */
package com.jaldanex.game123;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The start (not part of the test run): Robolectric, the Android host here, starts the Application and the
 * launcher activity from the manifest, runs the main looper for a bounded time, starts the services the app
 * asks for, and prints what the app shows and does.
 * mvn -q test -Dtest=AppStart -Dupdate.host=http://127.0.0.1:8089 [-Dstart.seconds=20]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The activity class comes from the manifest's launch intent; with no launcher entry,
        // launch is null and the test fails here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Activity: " + launcher.getName());
        // Relies on the first child of the content frame being the WebView, which
        // P_1_PreBrowserActivity_1_M passes directly to setContentView.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

        String url = null;
        String notifications = "";
        int toasts = 0;
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper that are due now, delivering handler
            // messages and AsyncTask callbacks posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            // String.valueOf turns a null URL into "null", so the comparison never throws and a
            // URL is printed only when it changes.
            if (!String.valueOf(shadowOf(webView).getLastLoadedUrl()).equals(url)) {
                url = shadowOf(webView).getLastLoadedUrl();
                System.out.println("WebView: " + url);
            }
            Intent started;
            // Each started-service intent is consumed once, so a service started twice is built
            // and run twice.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("Service started: " + started.getComponent().getClassName());
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                // Starts the service with flags 0 and startId 1.
                Robolectric.buildService(service, started).create().startCommand(0, 1);
            }
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("Activity started: " + started.getAction() + " " + started.getData() + " " + started.getType());
            }
            StringBuilder shown = new StringBuilder();
            // Rebuilds the whole listing each pass and prints it only when it differs from the
            // last one printed. A progress change from 10% to 11% therefore reprints every
            // notification.
            for (Notification n : shadowOf(notificationManager).getAllNotifications()) {
                shown.append("Notification [").append(n.getChannelId()).append("] ")
                        .append(n.extras.get(Notification.EXTRA_TITLE)).append(" ")
                        .append(n.extras.get(Notification.EXTRA_TEXT)).append(" ")
                        .append(n.extras.getInt(Notification.EXTRA_PROGRESS)).append("%\n");
            }
            if (!shown.toString().equals(notifications)) {
                notifications = shown.toString();
                System.out.print(notifications.isEmpty() ? "Notifications: none\n" : notifications);
            }
            List<Toast> shownToasts = shadowOf(app).getShownToasts();
            // The toasts counter persists across passes, so each toast is printed exactly once.
            for (; toasts < shownToasts.size(); toasts++) {
                Toast toast = shownToasts.get(toasts);
                TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
                // Custom toasts report their toast_text. Others fall back to the latest toast's
                // text, which belongs to a different toast if several appeared in one pass.
                System.out.println("Toast: " + (text != null ? text.getText() : ShadowToast.getTextOfLatestToast()));
            }
            // The pause uses wall-clock time, so the loop does not spin while the start.seconds
            // deadline runs out.
            Thread.sleep(50);
        }
    }
}
