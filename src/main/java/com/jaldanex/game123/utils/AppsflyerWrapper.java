/*
 * Keeps one lazily created wrapper that starts the AppsFlyer SDK and lets page JavaScript log
 * events through it. initAppsflyer must run first, because it stores the Context that trackEvent
 * later passes to logEvent.
 */
package com.jaldanex.game123.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.appsflyer.AppsFlyerLib;

public class AppsflyerWrapper {
    private static AppsflyerWrapper _instance;
    public static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static final String APPSFLYER_TAG = "APPSFLYER";

    private Context sContext;

    public static AppsflyerWrapper getInstance() {
        if (_instance == null) {
            _instance = new AppsflyerWrapper();
        }
        return _instance;
    }

    public void initAppsflyer(Context context) {
        sContext = context;
        AppsFlyerLib.getInstance().init(APPSFLYER_DEV_KEY, null, sContext);
        AppsFlyerLib.getInstance().start(sContext);
    }

    /**
     * Once this object is added to a WebView, page JavaScript can call it; such calls run on a
     * WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void trackEvent(String eventName) {
        Log.d(APPSFLYER_TAG, "trackEvent " + eventName);
        AppsFlyerLib.getInstance().logEvent(sContext, eventName, null);
    }
}
