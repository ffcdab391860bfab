/* Stand-in for Google Play Billing Library 2.x (com.android.billingclient.api), which cannot be had here. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
