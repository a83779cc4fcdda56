package ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lightweight Application-lifecycle listener that keeps track of the name of
 * whatever Activity is currently in the foreground. When an Activity is
 * created (or resumed) its simple class name is stored, and when it is
 * destroyed the stored value is cleared if it still matches.
 */
public class ActivityNameTracker implements Application.ActivityLifecycleCallbacks {

    /** Simple name of the Activity that is currently running (or just started). */
    private String currentActivityName;

    /**
     * @return the simple class name of the currently running Activity,
     *         or null if no Activity is in the foreground right now
     */
    public String getCurrentActivityName() {
        return currentActivityName;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on both create and resume, so returning to an activity restores its name.
        currentActivityName = activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The name is cleared only if it still matches. A newer activity's name survives when an
        // older one is destroyed. Two live instances of one class share a name, so destroying
        // either clears it.
        if (activity.getClass().getSimpleName().equals(currentActivityName)) {
            currentActivityName = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // intentionally empty
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume overwrites whatever was stored, including a name set by another activity's
        // create.
        currentActivityName = activity.getClass().getSimpleName();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // intentionally empty
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // intentionally empty
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // intentionally empty
    }
}
