// Stand-in for the AppLovin MAX banner/MREC view (com.applovin:applovin-sdk): a plain, empty
// View. loadAd() reports a placeholder ad loaded on the main thread; nothing is fetched or drawn.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Each call reports exactly one load; the view never refreshes on its own, as real MAX views
     * do by default.
     */
    public void loadAd() {
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdLoaded(new StandInAd());
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
