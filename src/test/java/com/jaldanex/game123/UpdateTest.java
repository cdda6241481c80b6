/*
 * Robolectric tests of the update path: the version check made at start-up, the download service
 * that saves the APK and shows its notification, the receiver that installs it on a notification
 * tap, and push messages that post notifications. A MockWebServer on port 18089 answers the app's
 * requests, one enqueued response per request in order, and is shut down after each test so the
 * next can bind the same port. Background downloads and handler messages are waited for with
 * idleUntil before asserting.
 */
package com.jaldanex.game123;

import static com.jaldanex.game123.TestSupport.idleUntil;
import static com.jaldanex.game123.TestSupport.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jaldanex.game123.receiver.NotificationClickReceiver;
import com.jaldanex.game123.service.DownLoadService;
import com.jaldanex.game123.service.MyFirebaseMessagingService;
import com.jaldanex.game123.updates.CheckUpdate;
import com.jaldanex.game123.updates.CheckVersion;
import com.jaldanex.game123.updates.GameKayaResponse;
import com.jaldanex.game123.utils.Downloader;
import com.jaldanex.game123.utils.FileUtils;
import com.jaldanex.game123.utils.InstallUtils;
import com.jaldanex.game123.utils.Utils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server and its own response
     * queue.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // shutdown in tearDown frees this fixed port; without it the next setUp fails to bind.
        server.start(18089); // the update.host that surefire gives the app
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's data dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    /**
     * Only the version and download URL are set, as these are what the tests vary.
     */
    private static CheckUpdate update(String version, String url) {
        CheckUpdate update = new CheckUpdate();
        update.setNewVersion(version);
        update.setNewVersionDownloadUrl(url);
        return update;
    }

    /**
     * bizCode 1 is the success code: parserAndVersionRules shows it becomes result 1 with data
     * parsed as CheckUpdate.
     */
    private static String versionJson(String version, String url) {
        return "{\"bizCode\":1,\"msg\":\"ok\",\"data\":{\"newVersion\":\"" + version
                + "\",\"newVersionDownloadUrl\":\"" + url + "\",\"forceUpdate\":false}}";
    }

    /**
     * Creates the service and delivers one start command synchronously, with flags 0 and start id
     * 1; callers wait for the download itself.
     */
    private void startDownload(String version, String url) {
        Intent intent = new Intent(app, DownLoadService.class).putExtra("check_update", update(version, url));
        Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void startChecksUpdateAndStartsDownload() throws Exception {
        // Enqueued before startApp because start-up sends the check; takeRequest then waits up to
        // 5 seconds and gives null if nothing arrived.
        server.enqueue(new MockResponse().setBody(versionJson("1.0.2", "http://127.0.0.1:18089/app.apk")));
        startApp();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The query carries the installed version 1.0.1, so the offered 1.0.2 counts as newer and
        // the app starts DownLoadService with it.
        assertEquals("/api/kaya/appVersion?version=1.0.1&type=coin", request.getPath());
        assertFalse(request.getHeader("User-Agent").isEmpty());
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());
        assertEquals("1.0.2", ((CheckUpdate) started.getSerializableExtra("check_update")).getNewVersion());
    }

    /**
     * The handler collects msg.arg1 on the main looper, which idleUntil runs; bizCode 1007 must
     * give API_LOGIN_OUT, then a body that is not JSON API_INTERFACE_ERROR.
     */
    @Test
    public void checkUpdateReportsLoginOutAndInterfaceError() throws Exception {
        final List<Integer> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.arg1);
            }
        };
        server.enqueue(new MockResponse().setBody("{\"bizCode\":1007,\"msg\":\"login\"}"));
        CheckVersion.checkUpdate(null, null, "1.0.1", handler, null);
        // Wait for the first result before enqueuing the next body, so each request gets its own
        // response.
        idleUntil(() -> results.size() == 1);
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        CheckVersion.checkUpdate(null, null, "1.0.1", handler, null);
        idleUntil(() -> results.size() == 2);
        assertEquals(List.of(CheckVersion.API_LOGIN_OUT, CheckVersion.API_INTERFACE_ERROR), results);
    }

    @Test
    public void parserAndVersionRules() {
        // parser maps data by its JSON type: an object to CheckUpdate, an array to a List of
        // CheckUpdate, a string as it is; input that is not JSON gives null.
        GameKayaResponse object = GameKayaResponse.parser(versionJson("2.0.0", "u"), CheckUpdate.class);
        assertEquals(1, object.result);
        assertEquals("2.0.0", ((CheckUpdate) object.data).getNewVersion());
        Object array = GameKayaResponse.parser("{\"bizCode\":1,\"data\":[{\"newVersion\":\"1.0.3\"}]}", CheckUpdate.class).data;
        assertEquals("1.0.3", ((List<CheckUpdate>) array).get(0).getNewVersion());
        assertEquals("plain", GameKayaResponse.parser("{\"bizCode\":1,\"data\":\"plain\"}", CheckUpdate.class).data);
        assertNull(GameKayaResponse.parser("not json", CheckUpdate.class));
        // True only when the second version is higher: 1.0.9 to 1.1.0 first differs at the middle
        // part, 0 against 1. Equal versions are no upgrade, and by the last assert neither is
        // 1.0.1 to 2.0, whose parts differ in count.
        assertTrue(Utils.isUpgrade("1.0.9", "1.1.0"));
        assertFalse(Utils.isUpgrade("1.1.0", "1.0.9"));
        assertFalse(Utils.isUpgrade("1.0.1", "1.0.1"));
        assertFalse(Utils.isUpgrade("1.0.1", "2.0"));
    }

    @Test
    public void downloadShowsProgressThenCompletedAndHandsApkToInstaller() throws Exception {
        // Setting one byte makes the final content check fail for an all-zero file of the right
        // length.
        byte[] apk = new byte[200000];
        apk[7] = 42;
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        startDownload("1.0.2", server.url("/app.apk").toString());
        // The progress notification is there as soon as startCommand returns, with a maximum of
        // 100.
        Notification progress = shadowOf(notifications()).getNotification(DownLoadService.NOTIFY_ID);
        assertEquals(app.getString(R.string.string_new_version_downloading), progress.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        String completed = app.getString(R.string.string_new_version_download_completed);
        // Done once exactly one notification is active and it carries the completed title, which
        // replaces the progress one under the same id.
        idleUntil(() -> notifications().getActiveNotifications().length == 1 && completed.equals(
                shadowOf(notifications()).getNotification(DownLoadService.NOTIFY_ID).extras.getString(Notification.EXTRA_TITLE)));

        Notification notification = shadowOf(notifications()).getNotification(DownLoadService.NOTIFY_ID);
        assertEquals(completed, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("update", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), tap.getComponent().getClassName());
        // The saved name is gamekaya plus the version without dots: 1.0.2 gives gamekaya102.apk.
        String path = FileUtils.getExternalFileDir("apkDownload") + "/gamekaya102.apk";
        assertEquals(path, tap.getStringExtra("app_path"));
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        // The installer is opened with a content URI from the app's FileProvider, not a file path.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.jaldanex.game123.fileprovider", install.getData().getAuthority());
    }

    /**
     * A 404 download removes its notification, shows the Net is poor toast, installs nothing and
     * clears the downloading flag; while that flag is set, a second start sends no request.
     */
    @Test
    public void failedDownloadCancelsAndToastsAndOneRunsAtATime() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        startDownload("1.0.3", server.url("/missing.apk").toString());
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(0, notifications().getActiveNotifications().length);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertTrue(toast.getText().toString().startsWith("Net is poor"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(Downloader._instance.downloading);

        // Set by hand to act as a running download, and reset right after because _instance is
        // static and would carry over into later tests.
        Downloader._instance.downloading = true;
        startDownload("1.0.3", server.url("/again.apk").toString());
        Downloader._instance.downloading = false;
        // Only the first 404 request reached the server.
        assertEquals(1, server.getRequestCount());
    }

    /**
     * A tap carrying the download notification id installs the path it holds; files/ in the URI is
     * the FileProvider root for getFilesDir.
     */
    @Test
    public void notificationTapInstallsDownloadedApk() throws Exception {
        File apk = new File(app.getFilesDir(), "gamekaya105.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        app.sendBroadcast(new Intent(app, NotificationClickReceiver.class)
                .putExtra("notificationId", DownLoadService.NOTIFY_ID).putExtra("app_path", apk.getPath()));
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.jaldanex.game123.fileprovider/files/gamekaya105.apk", install.getDataString());
        // checkAppInstalled is true for this package and false for one that is not installed.
        assertTrue(InstallUtils.checkAppInstalled(app, "com.jaldanex.game123"));
        assertFalse(InstallUtils.checkAppInstalled(app, "com.example.absent"));
    }

    /**
     * A path with no file starts nothing, and a tap from the push notification id is ignored even
     * with a real APK path; one getNextStartedActivity check covers both.
     */
    @Test
    public void missingApkOrOtherNotificationInstallsNothing() throws Exception {
        InstallUtils.apkInstall(new File(app.getFilesDir(), "absent.apk").getPath());
        File apk = new File(app.getFilesDir(), "gamekaya106.apk");
        Files.write(apk.toPath(), new byte[]{1});
        app.sendBroadcast(new Intent(app, NotificationClickReceiver.class)
                .putExtra("notificationId", MyFirebaseMessagingService.NOTIFY_ID).putExtra("app_path", apk.getPath()));
        // One idle delivers the broadcast; no polling is needed since nothing should start.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushWithBodyPostsNotification() {
        // gcm.notification.body is where FCM keeps the notification body in the message extras, so
        // this push counts as having a body.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender-1").putExtra("gcm.notification.body", "Daily bonus is ready");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // Posted by the time startCommand returns, on the messaging channel, with a tap intent to
        // NotificationClickReceiver carrying this service's NOTIFY_ID.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("messaging", notification.getChannelId());
        assertEquals("Daily bonus is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), tap.getComponent().getClassName());
        assertEquals(MyFirebaseMessagingService.NOTIFY_ID, tap.getIntExtra("notificationId", -1));
    }

    @Test
    public void pushWithoutBodyPostsNothing() {
        // With no body extra, no notification of any kind is posted.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender-1");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications()).size());
    }
}
