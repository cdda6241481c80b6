// Stand-in for the Adjust SDK (attribution service; not served here): only the members the app calls.
package com.adjust.sdk;

public class AdjustAttribution {
    /**
     * Only adid here; the Adjust class also has tracker, network and campaign fields.
     */
    public String adid;

    @Override
    public String toString() {
        return "adid:" + adid;
    }
}
