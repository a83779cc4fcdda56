// Stand-in for the AppLovin MAX loaded-ad description (com.applovin:applovin-sdk).
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();
}
