/*
 * Checks that hits sent through HitBuilders are recorded in the config's hit list with the
 * expected fields, and checks the rules DimensionSetter applies to custom dimensions. JUnit makes
 * a new test instance for each test method, so every test gets its own config, and hits recorded
 * by one test never appear in another.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import analytics.implementation.AnalyticsConfig;
import analytics.implementation.Fields;
import analytics.implementation.Tracker;

import java.util.List;

import org.junit.Test;

public class HitBuildersTest {
    private final AnalyticsConfig config = new AnalyticsConfig("http://localhost/matomo.php", 1);

    @Test
    public void screenViewReachesTrackerWithItsPath() {
        HitBuilders.create().newScreenView("/AlarmActivity").send(config);
        List<Tracker> hits = config.getHits();
        assertEquals(1, hits.size());
        assertEquals("/AlarmActivity", hits.get(0).get(Fields.URL_PATH));
        assertNull(hits.get(0).get(Fields.EVENT_CATEGORY));
    }

    @Test
    public void eventCarriesCategoryActionNameAndValue() {
        HitBuilders.create().newEvent("settings", "theme").setEventName("dark").setEventValue(1.0F).send(config);
        Tracker hit = config.getHits().get(0);
        assertEquals("settings", hit.get(Fields.EVENT_CATEGORY));
        assertEquals("theme", hit.get(Fields.EVENT_ACTION));
        assertEquals("dark", hit.get(Fields.EVENT_NAME));
        // The float value 1.0F is expected back as its string form "1.0".
        assertEquals("1.0", hit.get(Fields.EVENT_VALUE));
    }

    @Test(expected = IllegalArgumentException.class)
    public void screenViewWithoutPathFailsWhenBuilt() {
        HitBuilders.create().newScreenView(null).build();
    }

    @Test
    public void dimensionRules() {
        Tracker tracker = new Tracker();
        // Index 0 is refused: the call returns false and writes no dimension0 key.
        assertFalse(DimensionSetter.setDimension(tracker, 0, "x"));
        assertNull(tracker.get("dimension0"));

        assertTrue(DimensionSetter.setDimension(tracker, 3, "abc"));
        assertEquals("abc", tracker.get("dimension3"));

        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            longValue.append('v');
        }
        // A 300-character value is not refused; it is cut down to its first 255 characters.
        DimensionSetter.setDimension(tracker, 2, longValue.toString());
        assertEquals(255, tracker.get("dimension2").length());

        // An empty value still counts as success, but it removes the value stored earlier under
        // dimension3.
        assertTrue(DimensionSetter.setDimension(tracker, 3, ""));
        assertNull(tracker.get("dimension3"));
    }
}
