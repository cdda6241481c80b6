/*
 * Helpers shared by AppTest and UpdateTest: starting the launcher activity through its lifecycle,
 * reaching the app's WebView through WebviewUtils and its shadow, polling the main looper and
 * searching ShadowLog by tag.
 */
package com.jaldanex.game123;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.jaldanex.game123.utils.WebviewUtils;
import com.jaldanex.game123.vassonic.P_1_PreBrowserActivity_1_M;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Starts the app as Android does and runs its main looper while background work finishes. */
final class TestSupport {

    /**
     * setup() runs create, start, post-create, resume and visible, so start-up work begins before
     * the test goes on.
     */
    static P_1_PreBrowserActivity_1_M startApp() {
        return Robolectric.buildActivity(P_1_PreBrowserActivity_1_M.class).setup().get();
    }

    static WebView webView() {
        return WebviewUtils.getInstance().getWebView();
    }

    static String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /**
     * Up to 400 rounds with 25 ms sleeps, about 10 seconds; a timeout returns quietly, so the
     * caller's own assert fails. The last idle runs whatever the final check left posted.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
