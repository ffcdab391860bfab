/* Stand-in for Google Play Billing Library 2.x (com.android.billingclient.api), which cannot be had here. */
package com.android.billingclient.api;

/** A response code (BillingClient.BillingResponseCode) with a debug message. */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
