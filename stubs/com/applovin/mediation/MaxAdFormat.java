// Stand-in for the AppLovin MAX ad formats (com.applovin:applovin-sdk): only the one the app uses.
package com.applovin.mediation;

public final class MaxAdFormat {
    public static final MaxAdFormat MREC = new MaxAdFormat();

    private MaxAdFormat() {
    }
}
