// Stand-in for the AppLovin MAX SDK configuration handed to the init callback
// (com.applovin:applovin-sdk). The app reads nothing from it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
