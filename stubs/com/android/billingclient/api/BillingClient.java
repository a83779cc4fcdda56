// Stand-in for Google Play Billing (com.android.billingclient:billing 6.x) and the Play Store behind
// it. Nothing is bought: the store lists the app's one subscription, the account owns nothing, and
// a purchase flow ends as if the user had cancelled it. Only a test's own call to
// setPurchaseResultForTests() makes the next purchase flow end in a purchase. Every listener is
// called on the main thread, after the call that asked for it has returned, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /**
     * Only the codes this stub hands out are defined; the real class has more, such as
     * FEATURE_NOT_SUPPORTED, BILLING_UNAVAILABLE and ITEM_NOT_OWNED.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";

        private FeatureType() {
        }
    }

    // --- the store's side ---

    /** The subscription the store lists for this app, with its one offer. */
    private static final String SUBSCRIPTION_ID = "com.suxa.alarmclocknew.premium";
    private static final String SUBSCRIPTION_OFFER_TOKEN = "stand-in-offer-monthly";
    private static final String SUBSCRIPTION_PRICE = "$1.99";

    /** Purchases the signed-in account holds. Empty unless a test completed a purchase flow. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static int nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static int purchaseCount;

    /**
     * For tests only: the next purchase flow ends with a purchase in this state
     * (Purchase.PurchaseState.PURCHASED or PENDING) that the account then holds.
     * UNSPECIFIED_STATE (the default) makes flows end as cancelled by the user.
     */
    public static synchronized void setPurchaseResultForTests(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /** For tests only: forgets every purchase and the set result, back to an unpaid account. */
    public static synchronized void resetForTests() {
        ownedPurchases.clear();
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    // --- the client ---

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here, while the real library uses it to bind to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing in the stub, but the real 6.x build() throws unless it was called. A
         * client built without it works here and fails with the real library.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Here the client is ready at once and onBillingServiceDisconnected is never called. The real
     * client becomes ready only when the service binds, and it reports dropped connections through
     * that callback.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Once ready, any feature string counts as supported, unlike the real client, which answers
     * per feature and can return FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
            return;
        }
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (SUBSCRIPTION_ID.equals(product.productId) && ProductType.SUBS.equals(product.productType)) {
                ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(SUBSCRIPTION_PRICE);
                ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                        SUBSCRIPTION_OFFER_TOKEN, new ProductDetails.PricingPhases(Collections.singletonList(phase)));
                found.add(new ProductDetails(SUBSCRIPTION_ID, Collections.singletonList(offer)));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skuList) {
            if (SUBSCRIPTION_ID.equals(sku) && ProductType.SUBS.equals(params.skuType)) {
                found.add(new SkuDetails(SUBSCRIPTION_ID));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
            return;
        }
        final List<Purchase> found = new ArrayList<>();
        if (ProductType.SUBS.equals(params.productType)) {
            synchronized (BillingClient.class) {
                found.addAll(ownedPurchases);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * Opens the (imaginary) purchase screen. Returns OK when the flow started; its outcome reaches
     * the PurchasesUpdatedListener afterwards.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String productId = params.skuDetails != null ? params.skuDetails.sku
                : params.productDetailsParamsList.get(0).productDetails.productId;
        if (!SUBSCRIPTION_ID.equals(productId)) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        final BillingResult outcome;
        final List<Purchase> updated;
        synchronized (BillingClient.class) {
            if (!ownedPurchases.isEmpty()) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
            if (nextPurchaseState == Purchase.PurchaseState.PURCHASED
                    || nextPurchaseState == Purchase.PurchaseState.PENDING) {
                purchaseCount++;
                Purchase purchase = new Purchase(productId, "stand-in-purchase-token-" + purchaseCount,
                        nextPurchaseState, true);
                ownedPurchases.add(purchase);
                outcome = result(BillingResponseCode.OK);
                updated = Collections.singletonList(purchase);
            } else {
                outcome = result(BillingResponseCode.USER_CANCELED);
                updated = null;
            }
            nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, updated));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED)));
            return;
        }
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }
}
