// Part of the stand-in for Google Play Billing (com.android.billingclient:billing 6.x); see BillingClient.
// The legacy product description, used where a store serves no ProductDetails.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
