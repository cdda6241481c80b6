// Stand-in for the Xiaomi install-referrer interface that the AppsFlyer SDK refers to (not served anywhere);
// the JVM verifier needs it to load the SDK.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
