// Part of the AppLovin MAX stand-in (com.applovin:applovin-sdk): the ad and error objects the
// stand-in's listeners receive. No network is reached; the ads are placeholders.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

final class StandInAd implements MaxAd {
    /** Name reported as the serving network. */
    static final String NETWORK_NAME = "StandInNetwork";

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    static MaxError error(final int code, final String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }
}
