// Part of the stand-in for Google Play Billing (com.android.billingclient:billing 6.x); see BillingClient.
// The legacy product description, used where a store serves no ProductDetails.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
