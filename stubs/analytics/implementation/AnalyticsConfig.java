// Stand-in for the analytics SDK's tracker and its server: the one tracker type the app holds.
// Nothing is sent anywhere; every hit it is given is kept in memory, and none while opted out.
package analytics.implementation;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsConfig {
    private final String serverUrl;
    private final int siteId;
    private final List<Tracker> hits = new ArrayList<>();
    private boolean optOut;

    public AnalyticsConfig(String serverUrl, int siteId) {
        this.serverUrl = serverUrl;
        this.siteId = siteId;
    }

    public synchronized void dispatch(Tracker hit) {
        if (!optOut) {
            hits.add(hit);
        }
    }

    public synchronized void setOptOut(boolean optOut) {
        this.optOut = optOut;
        if (optOut) {
            hits.clear();
        }
    }

    public synchronized boolean isDisabled() {
        return optOut;
    }

    public synchronized List<Tracker> getHits() {
        return new ArrayList<>(hits);
    }
}
