/*
 * Exposes the package name, the version code and a fixed login-options JSON string to WebView
 * JavaScript, passing the first two through to DeviceUtils.
 */
package com.jaldanex.game123.utils;

import android.webkit.JavascriptInterface;

public class DeviceWrapper {
    private static DeviceWrapper _instance;

    public static DeviceWrapper getInstance() {
        if (_instance == null) {
            _instance = new DeviceWrapper();
        }
        return _instance;
    }

    @JavascriptInterface
    public String getPackageName() {
        return DeviceUtils.getPackageName();
    }

    @JavascriptInterface
    public int getVersionCode() {
        return DeviceUtils.getVersionCode();
    }

    @JavascriptInterface
    public String getThirdLogins() {
        // Always returns this same JSON, with gg set to 1 and fb set to 0, whatever the device.
        return "{\"gg\":1,\"fb\":0}";
    }
}
