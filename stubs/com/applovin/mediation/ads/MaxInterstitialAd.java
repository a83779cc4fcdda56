// Stand-in for the AppLovin MAX interstitial (com.applovin:applovin-sdk). loadAd() reports a
// placeholder ad loaded; showAd() reports it displayed, then hidden (as if the user closed it).
// Callbacks arrive on the main thread, as the real SDK's do. Nothing is fetched or drawn.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private StandInAd loadedAd;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load here succeeds, and onAdLoadFailed and onAdClicked are never called, unlike the
     * real SDK, where a load can fail for lack of fill or network.
     */
    public void loadAd() {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            loadedAd = new StandInAd();
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return !destroyed && loadedAd != null;
    }

    public void showAd(Activity activity) {
        final StandInAd ad = loadedAd;
        final MaxAdListener l = listener;
        if (!isReady()) {
            handler.post(() -> {
                if (l != null) {
                    l.onAdDisplayFailed(ad, StandInAd.error(-23, "Ad not ready"));
                }
            });
            return;
        }
        // One load is good for one show.
        loadedAd = null;
        handler.post(() -> {
            if (l != null) {
                l.onAdDisplayed(ad);
            }
        });
        handler.post(() -> {
            if (l != null) {
                l.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        listener = null;
    }
}
