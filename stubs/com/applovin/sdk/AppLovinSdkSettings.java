// Stand-in for the AppLovin MAX SDK settings (com.applovin:applovin-sdk): keeps the values set.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
