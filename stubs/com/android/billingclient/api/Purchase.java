// Part of the stand-in for Google Play Billing (com.android.billingclient:billing 6.x); see BillingClient.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * The library builds a Purchase from its purchase JSON and signature; this one takes its fields
 * directly, and acknowledged starts false.
 */
public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String productId;
    private final String purchaseToken;
    private final boolean autoRenewing;
    int purchaseState;
    boolean acknowledged;

    Purchase(String productId, String purchaseToken, int purchaseState, boolean autoRenewing) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.autoRenewing = autoRenewing;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
