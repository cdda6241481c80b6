// Stand-in for the Adjust SDK (attribution service; not served here): only the members the app calls.
// No network here: onCreate makes this install's ad id, and tracked events are logged under the tag Adjust.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    private static final Map<String, String> sessionPartnerParameters = new LinkedHashMap<>();
    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    private static String googleAdId;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (attribution == null) {
            attribution = new AdjustAttribution();
            attribution.adid = UUID.randomUUID().toString().replace("-", "");
        }
        Log.d(TAG, "onCreate " + config.environment + " attribution " + attribution);
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    /**
     * Makes a random UUID once per process and hands it to the callback, where the Adjust SDK
     * reads the device's Google advertising id.
     */
    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        if (googleAdId == null) {
            googleAdId = UUID.randomUUID().toString();
        }
        onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event + " sessionCallbackParameters:" + sessionCallbackParameters
                + " sessionPartnerParameters:" + sessionPartnerParameters);
    }

    public static void resetSessionCallbackParameters() {
        sessionCallbackParameters.clear();
    }

    public static void resetSessionPartnerParameters() {
        sessionPartnerParameters.clear();
    }
}
