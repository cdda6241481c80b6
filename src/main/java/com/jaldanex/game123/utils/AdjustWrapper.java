/*
 * Bridges a WebView's JavaScript to the Adjust attribution SDK. Methods marked
 * @JavascriptInterface let page scripts read the Adjust device id and the Google advertising id,
 * and send events carrying callback, partner, callback-id or revenue data. initAdjust must run
 * first: it configures and starts the SDK with logging listeners, then starts an asynchronous read
 * that fills the shared static gps_adid. Until that read returns, getGoogleAdId gives an empty
 * string.
 */
package com.jaldanex.game123.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;

public class AdjustWrapper {
    private static AdjustWrapper _instance;
    public static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    public static final String ADJUST_TAG = "ADJUST";

    /**
     * Static so that the value written by the asynchronous callback in initAdjust is what
     * getGoogleAdId returns; it stays empty until that callback runs.
     */
    private static String gps_adid = "";
    private Context sContext;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AdjustWrapper getInstance() {
        if (_instance == null) {
            _instance = new AdjustWrapper();
        }
        return _instance;
    }

    @JavascriptInterface
    public String getAdId() {
        // Returns an empty string rather than null when the SDK has no attribution yet, so scripts
        // always receive a string.
        AdjustAttribution attribution = Adjust.getAttribution();
        return attribution == null ? "" : attribution.adid;
    }

    @JavascriptInterface
    public String getGoogleAdId() {
        return gps_adid;
    }

    public void initAdjust(Context context) {
        sContext = context;
        String token = ADJUST_APP_TOKEN;
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(sContext, token, environment);
        // Verbose logging and background sending apply to everything the SDK does after onCreate
        // below.
        config.setLogLevel(LogLevel.VERBOSE);
        config.setSendInBackground(true);
        // These listeners only write to the log; attribution and event results are never passed
        // back to the page.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d(ADJUST_TAG, "Attribution callback called!");
                Log.d(ADJUST_TAG, "Attribution: " + attribution.toString());
            }
        });
        config.setOnEventTrackingSucceededListener(
            new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                    Log.d(ADJUST_TAG, "Event success callback called!");
                    Log.d(ADJUST_TAG, "Event success data: " + eventSuccessResponseData.toString());
                }
            }
        );
        config.setOnEventTrackingFailedListener(
            new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                    Log.d(ADJUST_TAG, "Event failure callback called!");
                    Log.d(ADJUST_TAG, "Event failure data: " + eventFailureResponseData.toString());
                }
            }
        );
        // Clears session-wide callback and partner parameters before starting, so none set earlier
        // carry into this session.
        Adjust.resetSessionCallbackParameters();
        Adjust.resetSessionPartnerParameters();
        Adjust.onCreate(config);

        // Asynchronous: the callback later overwrites gps_adid with the id that was read.
        Adjust.getGoogleAdId(
            sContext,
            new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    gps_adid = googleAdId;
                }
            }
        );
    }

    @JavascriptInterface
    public void trackCallbackParameterEvent(String eventToken, String key, String value) {
        Log.d(ADJUST_TAG, "trackCallbackParameterEvent " + eventToken + " " + key + "==== " + value);
        // Each call builds a new event with exactly one callback key/value pair.
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addCallbackParameter(key, value);
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void trackEvent(String eventToken) {
        Log.d(ADJUST_TAG, "trackEvent " + eventToken);
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void trackEventCallbackId(String eventToken,String uid) {
        Log.d(ADJUST_TAG, "trackEventCallbackId " + eventToken + " id " + uid);
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        // Attaches uid as the event's callback id.
        adjustEvent.setCallbackId(uid);
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void trackPartnerParameterEvent(String eventToken, String partnerParameterKey, String partnerParameterValue) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addPartnerParameter(partnerParameterKey, partnerParameterValue);
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void trackRevenueEvent(String eventToken, String currency, double revenue, String orderId) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        // Revenue is recorded as an amount in the given currency code, for example 0.99 with
        // "USD".
        adjustEvent.setRevenue(revenue, currency);
        // A null or empty orderId leaves the order id unset.
        if(orderId != null && orderId.length() > 0){
            adjustEvent.setOrderId(orderId);
        }
        Adjust.trackEvent(adjustEvent);
    }
}
