/*
 * Holds the app's single Play Billing client and drives it through a fixed sequence. connect
 * starts the client; only after setup succeeds are the premium product's details read, then the
 * subscription purchases, and then every queued ready callback is answered. The purchase list is
 * the shared state: refreshPurchases and onPurchasesUpdated both replace it through
 * setSubscriptions, which tells the watching BillingManagers when premium flips. isPremium,
 * getActivePurchase and completePurchase read that list. endConnection drops the client, so the
 * next connect builds a fresh one.
 */
package billing;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's one connection to Play Billing, shared by every BillingManager: it connects, keeps the
 * premium subscription's product details and the account's subscription purchases, and hands the
 * outcome of a purchase flow to the screen that started it.
 */
public class BillingSession implements PurchasesUpdatedListener {

    /** The premium subscription sold by the app. */
    public static final String PREMIUM_PRODUCT_ID = "com.suxa.alarmclocknew.premium";

    /** Purchase results handed to the PurchaseListener. */
    public static final int RESULT_PURCHASED = 0;
    public static final int RESULT_CANCELED = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_PENDING = 3;

    public interface PurchaseListener {
        void onPurchaseResult(int resultCode);
    }

    /**
     * Replaced whenever a different application context is seen.
     */
    private static BillingSession instance;

    private final Context appContext;
    private BillingClient billingClient;
    /**
     * True from the start of a connection until product details and purchases are read or setup
     * fails. This keeps connect from reporting ready before the first purchase read finishes.
     */
    private boolean connecting;
    /**
     * Callbacks waiting for the connection in progress; each is called once and then dropped.
     */
    private final List<BillingManager.StatusCallback> readyCallbacks = new ArrayList<>();
    /**
     * Managers told when the premium state flips; no manager appears twice.
     */
    private final List<BillingManager> premiumWatchers = new ArrayList<>();

    /**
     * Only one of productDetails and skuDetails is ever filled, depending on which query
     * queryProductDetails used; both stay null when the query fails.
     */
    private ProductDetails productDetails;
    private SkuDetails skuDetails;
    /**
     * Only purchases of the premium product, paid or pending. Starts empty, so isPremium is false
     * before the first read.
     */
    private List<Purchase> subscriptions = new ArrayList<>();
    private PurchaseListener purchaseListener;

    private BillingSession(Context context) {
        // Only the application context is kept, so the shared instance does not refer to a
        // screen's context.
        this.appContext = context.getApplicationContext();
    }

    /** One session per application (a new application, as in a fresh test, gets a new one). */
    static synchronized BillingSession getInstance(Context context) {
        // Contexts are compared by identity.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new BillingSession(context);
        }
        return instance;
    }

    /**
     * Connects if needed. The callback, if any, gets true once the client is ready and the
     * product details and purchases have been read, false when the connection failed.
     */
    void connect(BillingManager.StatusCallback callback) {
        // Ready means a live client and no connection mid-way. A client that disconnected reports
        // not ready and falls through to a new connection.
        if (billingClient != null && billingClient.isReady() && !connecting) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        // The callback is queued before the connecting check, so a second caller during a
        // connection gets the same outcome as the first.
        if (callback != null) {
            readyCallbacks.add(callback);
        }
        // Only one connection runs at a time; further callers just wait in the queue.
        if (connecting) {
            return;
        }
        connecting = true;
        final BillingClient client = BillingClient.newBuilder(appContext)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Assigned before startConnection, so getBillingClient returns this client at once even
        // though it is not ready yet. The field is also what the setup callbacks compare against.
        billingClient = client;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (client != billingClient) {
                    // endConnection() ran meanwhile.
                    return;
                }
                // On a failed setup, every waiting callback gets false and connecting is cleared,
                // so the next connect tries again.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    connecting = false;
                    reportReady(false);
                    return;
                }
                // Details are read first, then purchases, and connecting is cleared only after
                // both. The callbacks get true even when either query failed, since both queries
                // always call on.
                queryProductDetails(() -> refreshPurchases(isPremium -> {
                    connecting = false;
                    reportReady(true);
                }));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect of a client that was already replaced is ignored.
                if (client != billingClient) {
                    return;
                }
                // Callers still waiting get false; callers already told true are not told again.
                connecting = false;
                reportReady(false);
            }
        });
    }

    private void reportReady(boolean ready) {
        // The queue is copied and cleared before any callback runs. A callback that calls connect
        // again is then queued for the next round instead of changing the list being walked.
        List<BillingManager.StatusCallback> callbacks = new ArrayList<>(readyCallbacks);
        readyCallbacks.clear();
        for (BillingManager.StatusCallback callback : callbacks) {
            callback.onResult(ready);
        }
    }

    /** Reads the premium subscription's details: ProductDetails, or SkuDetails where the store has no ProductDetails. */
    private void queryProductDetails(final Runnable done) {
        // Feature support decides between the ProductDetails query and the older SkuDetails one.
        BillingResult feature = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if (feature.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(PREMIUM_PRODUCT_ID)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()))
                    .build();
            billingClient.queryProductDetailsAsync(params, (result, list) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                    productDetails = list.get(0);
                }
                // done runs whatever the result, so a failed details query never stalls the
                // connection.
                done.run();
            });
        } else {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(PREMIUM_PRODUCT_ID))
                    .setType(BillingClient.ProductType.SUBS)
                    .build();
            billingClient.querySkuDetailsAsync(params, (result, list) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                    skuDetails = list.get(0);
                }
                done.run();
            });
        }
    }

    /** Re-reads the account's subscriptions; the callback gets whether premium is active. */
    void refreshPurchases(final BillingManager.StatusCallback callback) {
        // Before any connection exists, the cached state is reported without a query.
        if (billingClient == null) {
            if (callback != null) {
                callback.onResult(isPremium());
            }
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(params, (result, purchases) -> {
            // A failed query leaves the stored purchases as they were, so the callback then
            // reports the last known state.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                setSubscriptions(purchases);
            }
            if (callback != null) {
                callback.onResult(isPremium());
            }
        });
    }

    private void setSubscriptions(List<Purchase> purchases) {
        // The premium state is taken before and after the swap, so watchers hear only of real
        // changes.
        boolean wasPremium = isPremium();
        subscriptions = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(PREMIUM_PRODUCT_ID)) {
                subscriptions.add(purchase);
            }
        }
        boolean premium = isPremium();
        if (premium != wasPremium) {
            // Watchers are walked over a copy, so one that removes itself during the call does not
            // disturb the loop.
            for (BillingManager watcher : new ArrayList<>(premiumWatchers)) {
                watcher.onPremiumChanged(premium);
            }
        }
    }

    void addPremiumWatcher(BillingManager manager) {
        if (!premiumWatchers.contains(manager)) {
            premiumWatchers.add(manager);
        }
    }

    void removePremiumWatcher(BillingManager manager) {
        premiumWatchers.remove(manager);
    }

    /** The outcome of a purchase flow. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int resultCode;
        // New premium purchases are appended to the stored ones; purchases of other products are
        // skipped.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            List<Purchase> all = new ArrayList<>(subscriptions);
            // Stays ERROR when the update holds no premium purchase in either state.
            resultCode = RESULT_ERROR;
            for (Purchase purchase : purchases) {
                if (!purchase.getProducts().contains(PREMIUM_PRODUCT_ID)) {
                    continue;
                }
                all.add(purchase);
                // PURCHASED wins over PENDING regardless of order. For [pending, paid] or [paid,
                // pending] the result is RESULT_PURCHASED; for [pending] alone it is
                // RESULT_PENDING.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    resultCode = RESULT_PURCHASED;
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING && resultCode != RESULT_PURCHASED) {
                    resultCode = RESULT_PENDING;
                }
            }
            setSubscriptions(all);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel leaves the stored purchases untouched.
            resultCode = RESULT_CANCELED;
        } else {
            resultCode = RESULT_ERROR;
        }
        // With no listener set, the result is dropped; the stored purchases were still updated
        // above.
        if (purchaseListener != null) {
            purchaseListener.onPurchaseResult(resultCode);
        }
    }

    /** True while the account holds a paid (not pending) premium subscription. */
    boolean isPremium() {
        // A pending purchase does not count; only a purchase in the PURCHASED state makes this
        // true.
        return getActivePurchase() != null;
    }

    /** The account's subscriptions to premium (paid or pending). */
    List<Purchase> getSubscriptions() {
        // A copy, so callers cannot change the stored list.
        return new ArrayList<>(subscriptions);
    }

    /** The paid premium subscription, or null when there is none. */
    public Purchase getActivePurchase() {
        // Returns the first paid purchase in stored order.
        for (Purchase purchase : subscriptions) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return purchase;
            }
        }
        return null;
    }

    /** The client the purchase flow is launched on; connects first when there is none. */
    public BillingClient getBillingClient() {
        // connect assigns the client synchronously, so the result is non-null after this, but it
        // may not be ready until setup finishes.
        if (billingClient == null) {
            connect(null);
        }
        return billingClient;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.purchaseListener = listener;
    }

    /** Acknowledges the paid subscription, as Play requires within three days of the purchase. */
    public void completePurchase() {
        final Purchase purchase = getActivePurchase();
        // Nothing to do without a paid purchase, for one already acknowledged, or before any
        // connection.
        if (purchase == null || purchase.isAcknowledged() || billingClient == null) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // The acknowledgement result is not examined.
        billingClient.acknowledgePurchase(params, result -> { });
    }

    /** Closes the connection; the next BillingManager connects again. */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
            // Clearing the field makes the old client's pending setup callbacks see a different
            // client and return early.
            billingClient = null;
        }
        connecting = false;
        // Waiting callbacks are dropped without being called.
        readyCallbacks.clear();
    }
}
