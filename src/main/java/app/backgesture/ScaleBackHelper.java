/*
 * Shrinks a view toward its bottom edge while a back gesture progresses, then either animates it
 * back to full size or slides it down out of view. startProgress must come first, because
 * updateProgress only scales when a previous event is held. Two dimension resources give the
 * maximum pixel shrink at full progress, and updateScale turns them into scale fractions of the
 * view's current size. Children of a ViewGroup get a compensating vertical scale, so their content
 * shrinks uniformly rather than squashing.
 */
package app.backgesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.BackEventCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;

public class ScaleBackHelper extends AnimationBackHelper {
    /**
     * Maximum pixels removed from the width and height at full progress; they are divided by the
     * view size in updateScale.
     */
    private final float edgeWidth;
    private final float edgeHeight;

    public ScaleBackHelper(View view) {
        super(view);
        Resources resources = view.getResources();
        this.edgeWidth = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_x_distance);
        this.edgeHeight = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_y_distance);
    }

    /**
     * Animates the view's X and Y scale and each child's Y scale back to 1, which undoes
     * everything updateScale changes (children only have Y scaled there).
     */
    private Animator createRestoreAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(this.view, View.SCALE_X, 1.0F),
                ObjectAnimator.ofFloat(this.view, View.SCALE_Y, 1.0F));
        View target = this.view;
        if (target instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) target;

            for (int i = 0; i < group.getChildCount(); ++i) {
                set.playTogether(ObjectAnimator.ofFloat(group.getChildAt(i), View.SCALE_Y, 1.0F));
            }
        }

        set.setInterpolator(new FastOutSlowInInterpolator());
        return set;
    }

    public void animateRestore() {
        // A null return means no gesture was held or it was already cancelled, so no restore
        // animation runs.
        if (super.cancelBackProgress() != null) {
            Animator animator = this.createRestoreAnimator();
            animator.setDuration(this.shortDuration);
            animator.start();
        }
    }

    public void animateTranslateOut(BackEventCompat backEvent, Animator.AnimatorListener animatorListener) {
        // Distance equals the view's drawn height, so it moves fully below its resting place; for
        // example, height 400 at scaleY 0.9 gives 360 px.
        float translation = this.view.getHeight() * this.view.getScaleY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Y, translation);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        // Duration shrinks as the gesture gets further along: with the 300 and 150 ms fallbacks,
        // progress 0.5 gives 225 ms.
        animator.setDuration((long) AnimationUtils.lerp(this.maxDuration, this.mediumDuration, backEvent.getProgress()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets translation and scale once the view is out of sight, so the next time it
                // is shown it starts at rest.
                view.setTranslationY(0.0F);
                updateScale(0.0F);
            }
        });
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }

        animator.start();
    }

    /**
     * Commit reuses the restore animation but times it by gesture progress, like
     * animateTranslateOut.
     */
    public void animateCommit(BackEventCompat backEvent, Animator.AnimatorListener animatorListener) {
        Animator animator = this.createRestoreAnimator();
        animator.setDuration((long) AnimationUtils.lerp(this.maxDuration, this.mediumDuration, backEvent.getProgress()));
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }

        animator.start();
    }

    public void startProgress(BackEventCompat backEvent) {
        super.startBackProgress(backEvent);
    }

    /**
     * Pivot Y sits at the bottom, so the view shrinks toward its bottom edge. For example, with
     * width 480 and edgeWidth 24 at full fraction, scaleX is 1 - 0.05 = 0.95.
     */
    public void updateScale(float progress) {
        float fraction = this.interpolate(progress);
        float localWidth = this.view.getWidth();
        float localHeight = this.view.getHeight();
        // Before layout the size is zero; skipping then avoids dividing by zero.
        if (localWidth > 0.0F && localHeight > 0.0F) {
            float fractionToScaleX = this.edgeWidth / localWidth;
            float fractionToScaleY = this.edgeHeight / localHeight;
            float scaleX = AnimationUtils.lerp(0.0F, fractionToScaleX, fraction);
            float scaleY = AnimationUtils.lerp(0.0F, fractionToScaleY, fraction);
            float targetScaleX = 1.0F - scaleX;
            float targetScaleY = 1.0F - scaleY;
            this.view.setScaleX(targetScaleX);
            this.view.setPivotY(localHeight);
            this.view.setScaleY(targetScaleY);
            View target = this.view;
            if (target instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) target;

                for (int index = 0; index < group.getChildCount(); ++index) {
                    View child = group.getChildAt(index);
                    // Puts each child's pivot at the parent's top edge, in the child's
                    // coordinates, so the children stay anchored to the parent's top.
                    child.setPivotY(-((float) child.getTop()));
                    // Child Y scale is scaleX/scaleY, so its net vertical scale equals the
                    // parent's X scale: with 0.95 and 0.98, the child gets about 0.969, and 0.98 ×
                    // 0.969 ≈ 0.95.
                    child.setScaleY(targetScaleY != 0.0F ? targetScaleX / targetScaleY : 1.0F);
                }
            }
        }
    }

    public void updateProgress(BackEventCompat backEvent) {
        // Scales only when a previous event existed, that is, after startProgress.
        if (super.updateBackProgress(backEvent) != null) {
            this.updateScale(backEvent.getProgress());
        }
    }
}
