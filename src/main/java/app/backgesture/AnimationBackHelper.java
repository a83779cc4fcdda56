/*
 * Base for predictive-back animation helpers. The constructor resolves an easing curve and three
 * durations from the view's theme. The class then keeps the most recent back event, so subclasses
 * can tell whether a gesture is under way. startBackProgress stores the event, updateBackProgress
 * swaps in the new one and returns the old one, and cancelBackProgress and consumeBackEvent clear
 * it and return what was held. The expected order is start, then updates, then cancel or consume;
 * calls made out of order only log a warning.
 */
package app.backgesture;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.activity.BackEventCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.google.android.material.R;
import com.google.android.material.motion.MotionUtils;

public abstract class AnimationBackHelper {
    protected final View view;
    protected final int maxDuration;
    protected final int mediumDuration;
    protected final int shortDuration;
    private final TimeInterpolator interpolator;
    private BackEventCompat lastBackEvent;

    public AnimationBackHelper(View view) {
        this.view = view;
        Context context = view.getContext();
        // The path interpolator and the 300, 150 and 100 ms values are fallbacks that MotionUtils
        // returns when the theme does not define the attribute.
        this.interpolator = MotionUtils.resolveThemeInterpolator(context, R.attr.motionEasingStandardDecelerateInterpolator, PathInterpolatorCompat.create(0.0F, 0.0F, 0.0F, 1.0F));
        this.maxDuration = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationMedium2, 300);
        this.mediumDuration = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort3, 150);
        this.shortDuration = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort2, 100);
    }

    protected void startBackProgress(BackEventCompat backEvent) {
        this.lastBackEvent = backEvent;
    }

    /**
     * Returns the event held before this call, or null when no gesture was started; subclasses
     * skip their scaling when it is null.
     */
    protected BackEventCompat updateBackProgress(BackEventCompat backEvent) {
        if (this.lastBackEvent == null) {
            Log.w("MaterialBackHelper", "Must call startBackProgress() before updateBackProgress()");
        }

        BackEventCompat previous = this.lastBackEvent;
        this.lastBackEvent = backEvent;
        return previous;
    }

    /**
     * Clearing the event means a second cancel returns null, which is how subclasses avoid
     * restoring twice.
     */
    protected BackEventCompat cancelBackProgress() {
        if (this.lastBackEvent == null) {
            Log.w("MaterialBackHelper", "Must call startBackProgress() and updateBackProgress() before cancelBackProgress()");
        }

        BackEventCompat previous = this.lastBackEvent;
        this.lastBackEvent = null;
        return previous;
    }

    /**
     * Same as cancelBackProgress but without the warning, so callers may use it whether or not a
     * gesture was started.
     */
    public BackEventCompat consumeBackEvent() {
        BackEventCompat previous = this.lastBackEvent;
        this.lastBackEvent = null;
        return previous;
    }

    /**
     * Maps linear gesture progress (0 to 1) through the theme easing curve before it is used as a
     * scale fraction.
     */
    public float interpolate(float progress) {
        return this.interpolator.getInterpolation(progress);
    }
}
