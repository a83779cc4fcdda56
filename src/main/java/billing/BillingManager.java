/*
 * Gives each screen a thin handle on the one shared BillingSession. Construction starts
 * connecting, and the query methods defer their answer until the session reports ready. Premium
 * changes reach the screen because the manager registers itself as a watcher, which the session
 * calls back through onPremiumChanged. One premium listener is held per manager: setting another
 * replaces it, and null unregisters the manager.
 */
package billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * A screen's handle on the app's billing: connects the shared BillingSession, answers whether the
 * user holds the premium subscription, and tells a listener when that changes.
 */
public class BillingManager {

    /** The type asked of getPurchases for the premium subscriptions. */
    public static final String PURCHASE_TYPE_SUBSCRIPTIONS = "subscriptions";

    public interface StatusCallback {
        void onResult(boolean value);
    }

    /** The account's purchases of one type. */
    public static class Purchases {
        private final List<Purchase> purchases;

        Purchases(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public int getCount() {
            return purchases.size();
        }
    }

    private final BillingSession session;
    private StatusCallback premiumListener;

    public BillingManager(Context context) {
        session = BillingSession.getInstance(context);
        // Starts connecting at once with no callback, so later calls often find the client ready
        // and are answered immediately.
        session.connect(null);
    }

    /** The shared session: product details, purchases and the purchase flow. */
    public BillingSession getSession() {
        return session;
    }

    /** Connects; the callback gets true when billing is ready, false when it is not available. */
    public void startConnection(StatusCallback callback) {
        session.connect(callback);
    }

    /** Re-reads the account's subscriptions; the callback gets whether premium is active. */
    public void querySubscriptionStatus(final StatusCallback callback) {
        // The ready flag is not checked, so the purchase query is attempted even after a failed
        // connection.
        session.connect(ready -> session.refreshPurchases(callback));
    }

    /** Whether premium is active, as last read from billing. */
    public boolean isPremium() {
        return session.isPremium();
    }

    /**
     * The listener gets the premium state once billing is ready, then on every change; null
     * removes it.
     */
    public void setPremiumListener(final StatusCallback listener) {
        premiumListener = listener;
        if (listener == null) {
            session.removePremiumWatcher(this);
            return;
        }
        session.addPremiumWatcher(this);
        session.connect(ready -> {
            // A listener that was replaced or cleared before the connection finished is not called
            // with the stale result.
            if (premiumListener == listener) {
                listener.onResult(session.isPremium());
            }
        });
    }

    /**
     * Called by the session only when the premium state actually flips; with no listener set, the
     * change is dropped.
     */
    void onPremiumChanged(boolean premium) {
        if (premiumListener != null) {
            premiumListener.onResult(premium);
        }
    }

    /** The account's purchases of the given type; only "subscriptions" are sold. */
    public Purchases getPurchases(String type) {
        if (PURCHASE_TYPE_SUBSCRIPTIONS.equals(type)) {
            return new Purchases(session.getSubscriptions());
        }
        // Any other type, including null, gets an empty result with count 0.
        return new Purchases(java.util.Collections.emptyList());
    }
}
