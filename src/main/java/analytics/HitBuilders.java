/*
 * Assembles analytics hits as Tracker objects. A HitBuilders instance holds a base Tracker,
 * created fresh when none is given. newEvent and newScreenView return builders whose build()
 * starts a new Tracker from that base and then sets the hit's own fields. send builds the hit and
 * passes it to AnalyticsConfig.dispatch, so each send or build produces a separate Tracker.
 */
package analytics;

import analytics.implementation.AnalyticsConfig;
import analytics.implementation.Fields;
import analytics.implementation.TagUtils;
import analytics.implementation.Tracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HitBuilders {
    private static final String tag = TagUtils.tagFor(HitBuilders.class);
    protected final Tracker tracker;

    private HitBuilders() {
        this(null);
    }

    private HitBuilders(Tracker tracker) {
        // A null tracker is replaced by a new one, so getTracker in the builders never returns
        // null.
        this.tracker = tracker == null ? new Tracker() : tracker;
    }

    public static HitBuilders create() {
        return new HitBuilders();
    }

    public EventBuilder newEvent(String category, String action) {
        return new EventBuilder(this, category, action);
    }

    public ScreenViewBuilder newScreenView(String screenPath) {
        return new ScreenViewBuilder(this, screenPath);
    }

    public static class EventBuilder extends HitBuilder {
        private final String eventAction;
        private final String eventCategory;
        private String eventName;
        private Float eventValue;
        private String urlPath;

        EventBuilder(HitBuilders hitBuilders, String category, String action) {
            super(hitBuilders);
            this.eventCategory = category;
            this.eventAction = action;
        }

        @Override
        public Tracker build() {
            // Optional fields that were never set, such as eventName, reach Tracker.set as null.
            Tracker tracker = new Tracker(getTracker()).set(Fields.URL_PATH, this.urlPath).set(Fields.EVENT_CATEGORY, this.eventCategory).set(Fields.EVENT_ACTION, this.eventAction).set(Fields.EVENT_NAME, this.eventName);
            // The value is written only when one was given, through setFloat.
            if (this.eventValue != null) {
                tracker.setFloat(Fields.EVENT_VALUE, this.eventValue);
            }
            return tracker;
        }

        public EventBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public EventBuilder setEventValue(Float value) {
            this.eventValue = value;
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        private String actionName;
        private String campaignKeyword;
        private String campaignName;
        private final String screenPath;
        private final CustomDimensionMap customVariables = new CustomDimensionMap();
        private final Map dimensions = new HashMap();

        ScreenViewBuilder(HitBuilders hitBuilders, String screenPath) {
            super(hitBuilders);
            this.screenPath = screenPath;
        }

        @Override
        public Tracker build() {
            // Only a null path is rejected, and it throws before any Tracker is made.
            if (this.screenPath == null) {
                throw new IllegalArgumentException("Screen tracking requires a non-empty path");
            }
            Tracker tracker = new Tracker(getTracker()).set(Fields.URL_PATH, this.screenPath).set(Fields.ACTION_NAME, this.actionName).set(Fields.CAMPAIGN_NAME, this.campaignName).set(Fields.CAMPAIGN_KEYWORD, this.campaignKeyword);
            // Custom variables are written only when present, because CustomDimensionMap.toString
            // returns null for an empty map.
            if (this.customVariables.size() > 0) {
                tracker.set(Fields.SCREEN_SCOPE_CUSTOM_VARIABLES, this.customVariables.toString());
            }
            // Each entry is keyed by dimension index; entries that DimensionSetter rejects are
            // logged and skipped without stopping the build.
            for (Map.Entry entry : (Set<Map.Entry>) this.dimensions.entrySet()) {
                DimensionSetter.setDimension(tracker, ((Integer) entry.getKey()).intValue(), (String) entry.getValue());
            }
            return tracker;
        }
    }

    /**
     * Base for both builders: holds the owning HitBuilders so build() can start from its shared
     * tracker.
     */
    abstract static class HitBuilder {
        private final HitBuilders hitBuilders;

        HitBuilder(HitBuilders hitBuilders) {
            this.hitBuilders = hitBuilders;
        }

        public abstract Tracker build();

        Tracker getTracker() {
            return hitBuilders.tracker;
        }

        /**
         * Builds a fresh hit on every call and hands it to the config for dispatch.
         */
        public void send(AnalyticsConfig config) {
            config.dispatch(build());
        }
    }
}
