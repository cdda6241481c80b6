/*
 * Robolectric tests that start the launcher activity and then drive the app's WebView, its
 * WebViewClient callbacks and its JavaScript bridges directly, with no real page or network. The
 * WebView, LocalStorgeUtils and toasts are process-wide, so tests that need them call startApp
 * first and then read what the app left behind: the last loaded URL, started activities, the
 * latest toast and ShadowLog entries. Work the app finishes on other threads is waited for with
 * idleUntil before any assert. The last tests cover toasts, key-value storage, file helpers and
 * the trust manager without going through the WebView.
 */
package com.jaldanex.game123;

import static com.jaldanex.game123.TestSupport.idleUntil;
import static com.jaldanex.game123.TestSupport.loadedUrl;
import static com.jaldanex.game123.TestSupport.logged;
import static com.jaldanex.game123.TestSupport.startApp;
import static com.jaldanex.game123.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jaldanex.game123.updates.SystemTrustManager;
import com.jaldanex.game123.utils.AdjustWrapper;
import com.jaldanex.game123.utils.AppsflyerWrapper;
import com.jaldanex.game123.utils.DeviceWrapper;
import com.jaldanex.game123.utils.FileUtils;
import com.jaldanex.game123.utils.FirebaseLogin;
import com.jaldanex.game123.utils.LocalStorgeUtils;
import com.jaldanex.game123.utils.ToastUtils;
import com.jaldanex.game123.vassonic.P_1_MyApplication_1_M;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String PORTAL = "https://www.app-site.example?com.jaldanex.game123";
    /**
     * Base64 of a DER certificate, decoded in untrustedSelfSignedChainIsRefused; that test passes
     * only if SystemTrustManager rejects it.
     */
    private static final String SELF_SIGNED = "MIIBjzCCATWgAwIBAgIUGZyPTWFfQ6HqGm/wOoSZPBgOgVMwCgYIKoZIzj0EAwIwHDEaMBgGA1UEAwwRdW50cnVzdGVkLmV4YW1wbGUwIBcNMjYxMjE1MDAxNzIzWhgPMjEyNjExMjEwMDE3MjNaMBwxGjAYBgNVBAMMEXVudHJ1c3RlZC5leGFtcGxlMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEtnvC2jgplpCXnaRCT0jX83rVJYYeWp32Ltftsv51DmkKbk2Fl1s0xYE8/7Z2RXHJAnsVKmstpWgz+xmrphU48qNTMFEwHQYDVR0OBBYEFMZJ12nnCIMxngysCdzNUKYo0lb5MB8GA1UdIwQYMBaAFMZJ12nnCIMxngysCdzNUKYo0lb5MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgKbTKpNCU4A2zI944NtqtvXGS288iSMfnWbQgNPHClacCIQDbZydVCpruzXchR6kIHEYdkADRSB1bb4GPgGZ8HVtReg==";

    /**
     * One 404 response, reused for both calls in httpErrorOnPortalHostFallsBack; the test varies
     * only the request URL, so headers and body are left null.
     */
    private static final WebResourceResponse NOT_FOUND =
            new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);

    /**
     * Looks up a JavaScript interface by the name it was registered under on the shared WebView; a
     * name that was never added gives null, which startShowsPortalWithBridges checks for.
     */
    private Object bridge(String name) {
        return shadowOf(webView()).getJavascriptInterface(name);
    }

    // the WebView calls its bridges on a thread of its own
    private static String authUser(FirebaseLogin auth) throws Exception {
        // A fresh single thread runs getAuthUser, and get() blocks until it returns, so a failure
        // inside it reaches the test as an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(auth::getAuthUser).get();
    }

    /**
     * The WebViewClient the app installed, so tests can call its callbacks by hand instead of
     * waiting for real page loads.
     */
    private WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    /**
     * Minimal main-frame GET request with no headers; only the URL differs between calls, so the
     * client's choice can depend on nothing else.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Checks what start-up leaves behind: the application published as globalApp, the WebView as
     * the first child of the content view, PORTAL loaded, a user agent ending in app/game123 and
     * all four bridges registered.
     */
    @Test
    public void startShowsPortalWithBridges() throws Exception {
        Activity activity = startApp();
        assertSame(RuntimeEnvironment.getApplication(), P_1_MyApplication_1_M.globalApp);
        assertSame(webView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(PORTAL, loadedUrl());
        assertTrue(webView().getSettings().getUserAgentString().endsWith("app/game123"));
        for (String name : new String[]{"FirebaseAuth", "Appsflyer", "DeviceInfo", "Adjust"}) {
            assertNotNull(name, bridge(name));
        }
        // MyFirebaseMsgService logs asynchronously, so wait until the tag has an entry before
        // reading the first one; only that its message is not empty is checked.
        idleUntil(() -> !ShadowLog.getLogsForTag("MyFirebaseMsgService").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("MyFirebaseMsgService").get(0).msg.isEmpty());
    }

    /**
     * An HTTP error on a resource from another host is ignored, with no toast; the same error on
     * PORTAL itself makes the client fall back and show net_error.
     */
    @Test
    public void httpErrorOnPortalHostFallsBack() {
        startApp();
        // Starting from index 0 keeps this case apart from the reset past the last host, which the
        // next test covers.
        LocalStorgeUtils.getInstance().setItem("index_url", "0");
        client().onReceivedHttpError(webView(), request("https://cdn.other.example/a.js"), NOT_FOUND);
        assertNull(ShadowToast.getLatestToast());
        client().onReceivedHttpError(webView(), request(PORTAL), NOT_FOUND);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorPastLastHostResetsAndFinishedPageStoresHost() {
        Activity activity = startApp();
        LocalStorgeUtils storage = LocalStorgeUtils.getInstance();
        storage.setItem("index_url", "3");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, matching the description; the stored 3 must come
        // back as 0.
        client().onReceivedError(webView(), -2, "host lookup", PORTAL);
        assertEquals("0", storage.getItem("index_url", null));
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        // Reports progress 100 so each onPageFinished call below sees a fully loaded page.
        WebView loaded = new WebView(activity) {
            @Override
            public int getProgress() {
                return 100;
            }
        };
        storage.setItem("index_url", "5");
        storage.setItem("hot_url", "old.example");
        // A page on another host leaves both values as they were, so hot_url stays old.example.
        client().onPageFinished(loaded, "https://other.example/");
        assertEquals("old.example", storage.getItem("hot_url", null));
        // A finished PORTAL page resets index_url from 5 to 0 and stores only its host, without
        // the scheme or the query.
        client().onPageFinished(loaded, PORTAL);
        assertEquals("0", storage.getItem("index_url", null));
        assertEquals("www.app-site.example", storage.getItem("hot_url", null));
    }

    /**
     * Returning false lets the WebView keep links on the portal's host; non-web schemes and other
     * hosts return true and go to an ACTION_VIEW activity with the URL as data.
     */
    @Test
    public void outsideLinksOpenOutsideAndWebLinksStay() {
        Activity activity = startApp();
        assertFalse(client().shouldOverrideUrlLoading(webView(), "https://www.app-site.example/game"));
        // Nothing is started for the kept link, so the next getNextStartedActivity call sees only
        // the mailto intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client().shouldOverrideUrlLoading(webView(), "mailto:help@app-site.example"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:help@app-site.example", intent.getDataString());
        assertTrue(client().shouldOverrideUrlLoading(webView(), "https://other.example/page"));
        assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * The DeviceInfo bridge reports the package name, version code 10 and a third-party login JSON
     * whose gg entry is 1.
     */
    @Test
    public void deviceInfoBridge() {
        startApp();
        DeviceWrapper device = (DeviceWrapper) bridge("DeviceInfo");
        assertEquals("com.jaldanex.game123", device.getPackageName());
        assertEquals(10, device.getVersionCode());
        assertEquals(1, JSON.parseObject(device.getThirdLogins()).getIntValue("gg"));
    }

    /**
     * Each bridge method ends in an Adjust.trackEvent call whose log line carries the event's
     * text; the asserts match pieces of those lines by substring.
     */
    @Test
    public void adjustBridgeTracksEvents() {
        startApp();
        AdjustWrapper adjust = (AdjustWrapper) bridge("Adjust");
        adjust.trackEvent("ev1");
        adjust.trackCallbackParameterEvent("ev2", "level", "7");
        adjust.trackEventCallbackId("ev3", "user-9");
        adjust.trackPartnerParameterEvent("ev4", "partner", "p1");
        // An empty order id is logged as null, while order-1 below is kept as given.
        adjust.trackRevenueEvent("ev5", "USD", 2.5, "");
        adjust.trackRevenueEvent("ev6", "USD", 3.0, "order-1");
        // The trailing space keeps this from matching a line for a longer token that starts with
        // ev1.
        assertTrue(logged("Adjust", "token:ev1 "));
        assertTrue(logged("Adjust", "token:ev2 callbackParameters:{level=7}"));
        assertTrue(logged("Adjust", "callbackId:user-9"));
        assertTrue(logged("Adjust", "partnerParameters:{partner=p1}"));
        assertTrue(logged("Adjust", "revenue:2.5 currency:USD orderId:null"));
        assertTrue(logged("Adjust", "revenue:3.0 currency:USD orderId:order-1"));
        assertFalse(adjust.getAdId().isEmpty());
        assertFalse(adjust.getGoogleAdId().isEmpty());
    }

    @Test
    public void appsflyerBridgeLogsEventThroughSdk() throws Exception {
        startApp();
        // Debug logging makes the SDK write the sendTrackingWithEvent line that the test waits
        // for.
        AppsFlyerLib.getInstance().setDebugLog(true);
        ((AppsflyerWrapper) bridge("Appsflyer")).trackEvent("af_level_up");
        // Poll, since the line may be written after trackEvent returns.
        idleUntil(() -> logged("AppsFlyer_6.9.0", "sendTrackingWithEvent: af_level_up"));
        assertTrue(logged("AppsFlyer_6.9.0", "sendTrackingWithEvent: af_level_up"));
    }

    @Test
    public void googleLoginSendsUserToPage() throws Exception {
        startApp();
        // Gives FirebaseAuth an account for the google.com provider before the bridge signs in.
        FirebaseAuth.putAccount("google.com", new FirebaseUser("uid-1", "Ann", "ann@example.com", null));
        FirebaseLogin auth = (FirebaseLogin) bridge("FirebaseAuth");
        auth.googleLogin();
        // Sign-in finishes asynchronously and ends by loading a URL that calls firebaseAuthSuccess
        // with the user as JSON.
        idleUntil(() -> loadedUrl().contains("firebaseAuthSuccess"));
        String url = loadedUrl();
        // The JSON sits between (' and '): for ...firebaseAuthSuccess('{"uid":"uid-1"}') the
        // substring is {"uid":"uid-1"}.
        JSONObject user = JSON.parseObject(url.substring(url.indexOf("('") + 2, url.lastIndexOf("')")));
        assertEquals("uid-1", user.getString("uid"));
        assertEquals("ann@example.com", user.getString("email"));
        assertFalse(user.getString("idToken").isEmpty());
        // getAuthUser must give the same fields as the page received, idToken included.
        assertEquals(user, JSON.parseObject(authUser(auth)));
    }

    /**
     * Only google.com has an account, so after a Google sign-in a Facebook sign-in reaches the
     * page as firebaseAuthFail(), and logout leaves getAuthUser returning null.
     */
    @Test
    public void loginWithoutAccountFailsAndLogoutClearsUser() throws Exception {
        startApp();
        FirebaseAuth.putAccount("google.com", new FirebaseUser("uid-2", "Bo", "bo@example.com", null));
        FirebaseLogin auth = (FirebaseLogin) bridge("FirebaseAuth");
        auth.googleLogin();
        // Wait for the Google sign-in to finish so the Facebook attempt starts with a signed-in
        // user.
        idleUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        auth.facebookLogin();
        idleUntil(() -> loadedUrl().contains("firebaseAuthFail"));
        assertTrue(loadedUrl().contains("firebaseAuthFail()"));
        auth.firebaseLogout();
        assertNull(authUser(auth));
    }

    /**
     * ToastUtils shows text in a custom view with toast_text at the bottom, turns an int into its
     * decimal text, and cancel() cancels the latest toast.
     */
    @Test
    public void toasts() {
        startApp();
        ToastUtils.showToast("Saved");
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Saved", text.getText().toString());
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
        ToastUtils.showToast(3);
        text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("3", text.getText().toString());
        ToastUtils.cancel();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void storageAndFiles() throws Exception {
        startApp();
        // A stored item wins over the default passed to getItem, and a missing key gives that
        // default.
        LocalStorgeUtils.getInstance().setItem("hot_url", "b.example");
        assertEquals("b.example", LocalStorgeUtils.getInstance().getItem("hot_url", "a.example"));
        assertEquals("x", LocalStorgeUtils.getInstance().getItem("missing", "x"));

        // Works under the app's apkDownload folder; sub is made by the test, so copyFile gets a
        // target folder that already exists.
        File dir = new File(FileUtils.getExternalFileDir("apkDownload"), "files-test");
        File src = new File(dir, "a.txt");
        new File(dir, "sub").mkdirs();
        Files.write(src.toPath(), "data".getBytes());
        String copy = new File(dir, "sub/b.txt").getPath();
        FileUtils.copyFile(src.getPath(), copy);
        assertEquals("data", new String(Files.readAllBytes(new File(copy).toPath())));
        String renamed = new File(dir, "sub/c.txt").getPath();
        FileUtils.renameFile(copy, renamed);
        assertFalse(FileUtils.isExists(copy));
        assertTrue(FileUtils.isExists(renamed));
        // deleteFile removes one file; deleteDir then removes the folder with what is still in it,
        // sub/c.txt included.
        FileUtils.deleteFile(src.getPath());
        assertFalse(src.exists());
        FileUtils.deleteDir(dir.getPath());
        assertFalse(new File(renamed).exists());
        // isNull treats a blank string and the text null as null.
        assertTrue(FileUtils.isNull(" ") && FileUtils.isNull("null"));
        assertFalse(FileUtils.isNull(renamed));
    }

    /**
     * Passes only if checkServerTrusted throws CertificateException; fail throws AssertionError,
     * which the catch does not take, so trusting the chain fails the test.
     */
    @Test
    public void untrustedSelfSignedChainIsRefused() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(SELF_SIGNED)));
        try {
            new SystemTrustManager().checkServerTrusted(new X509Certificate[]{cert}, "ECDHE_ECDSA");
            fail("self-signed chain was trusted");
        } catch (CertificateException expected) {
        }
    }
}
