// Stand-in for the Adjust SDK (attribution service; not served here): only the members the app calls.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    String eventToken;
    Map<String, String> callbackParameters = new LinkedHashMap<>();
    Map<String, String> partnerParameters = new LinkedHashMap<>();
    String callbackId;
    Double revenue;
    String currency;
    String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        // Stores any key and value, unlike the Adjust SDK, which drops a parameter whose key or
        // value is null or empty.
        callbackParameters.put(key, value);
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "token:" + eventToken + " callbackParameters:" + callbackParameters
                + " partnerParameters:" + partnerParameters + " callbackId:" + callbackId
                + " revenue:" + revenue + " currency:" + currency + " orderId:" + orderId;
    }
}
