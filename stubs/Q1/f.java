// Stand-in for the analytics SDK's tracker builder (obfuscated as Q1.f in the app's calls):
// b(serverUrl, siteId) starts a builder, a(sdk) builds the tracker.
package Q1;

import analytics.implementation.AnalyticsConfig;

public class f {
    private final String serverUrl;
    private final int siteId;

    private f(String serverUrl, int siteId) {
        this.serverUrl = serverUrl;
        this.siteId = siteId;
    }

    public static f b(String serverUrl, int siteId) {
        return new f(serverUrl, siteId);
    }

    public AnalyticsConfig a(b_2 sdk) {
        return new AnalyticsConfig(serverUrl, siteId);
    }
}
