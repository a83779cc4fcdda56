// Stand-in for the Matomo analytics SDK's tracker builder: createDefault(serverUrl, siteId)
// starts a builder, build(matomo) builds the tracker.
package org.matomo.sdk;

import analytics.implementation.AnalyticsConfig;

public class TrackerBuilder {
    private final String serverUrl;
    private final int siteId;

    private TrackerBuilder(String serverUrl, int siteId) {
        this.serverUrl = serverUrl;
        this.siteId = siteId;
    }

    public static TrackerBuilder createDefault(String serverUrl, int siteId) {
        return new TrackerBuilder(serverUrl, siteId);
    }

    /**
     * This returns the app's AnalyticsConfig, where the Matomo library's build returns a Tracker.
     */
    public AnalyticsConfig build(Matomo matomo) {
        return new AnalyticsConfig(serverUrl, siteId);
    }
}
