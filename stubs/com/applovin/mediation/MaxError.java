// Stand-in for the AppLovin MAX error description (com.applovin:applovin-sdk).
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
