// Part of the stand-in for Google Play Billing (com.android.billingclient:billing 6.x); see BillingClient.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
