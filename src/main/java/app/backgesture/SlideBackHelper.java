/*
 * Animates a side-attached sheet during a back gesture. updateScale stretches or shrinks the sheet
 * horizontally and squeezes it vertically, depending on whether the swipe comes from the sheet's
 * attached side. animateRestore returns the view and its children to scale 1, and animateSwipeOut
 * slides the view out through its attached edge. nestedGravity is resolved against the layout
 * direction to find that side. As in the base class, startProgress must come before updateProgress
 * scales anything, and animateRestore does nothing when no gesture is held.
 */
package app.backgesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.BackEventCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;

public class SlideBackHelper extends AnimationBackHelper {
    /**
     * Maximum pixel distances at full progress: width removed, width added, and height removed;
     * updateScale divides them by the view size.
     */
    private final float startScaleX;
    private final float endScaleX;
    private final float scaleY;

    public SlideBackHelper(View view) {
        super(view);
        Resources resources = view.getResources();
        this.startScaleX = resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_shrink);
        this.endScaleX = resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_grow);
        this.scaleY = resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_y_distance);
    }

    /**
     * START and END are first turned into LEFT or RIGHT using the view's layout direction, so in
     * RTL hasGravity(START, LEFT) is false; all bits of targetGravity must be present.
     */
    private boolean hasGravity(int gravity, int targetGravity) {
        return (GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this.view)) & targetGravity) == targetGravity;
    }

    /**
     * Margin on the attached side, added to the swipe-out distance; it is 0 when the layout params
     * carry no margins.
     */
    private int getMarginForSide(boolean isLeftSide) {
        ViewGroup.LayoutParams params = this.view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            return isLeftSide ? marginLayoutParams.leftMargin : marginLayoutParams.rightMargin;
        } else {
            return 0;
        }
    }

    public void startProgress(final BackEventCompat backEvent) {
        super.startBackProgress(backEvent);
    }

    public void updateProgress(final BackEventCompat backEvent, final int nestedGravity) {
        if (super.updateBackProgress(backEvent) != null) {
            // Any edge other than EDGE_LEFT is treated as a swipe from the right.
            final boolean fromLeft = backEvent.getSwipeEdge() == BackEventCompat.EDGE_LEFT;
            this.updateScale(backEvent.getProgress(), fromLeft, nestedGravity);
        }
    }

    public void animateRestore() {
        if (super.cancelBackProgress() != null) {
            // Children are restored on both axes because updateScale changes both their X and Y
            // scale.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(this.view, View.SCALE_X, 1.0F),
                    ObjectAnimator.ofFloat(this.view, View.SCALE_Y, 1.0F)
            );
            View target = this.view;
            if (target instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) target;

                for (int index = 0; index < viewGroup.getChildCount(); ++index) {
                    View child = viewGroup.getChildAt(index);
                    animatorSet.playTogether(ObjectAnimator.ofFloat(child, View.SCALE_X, 1.0F), ObjectAnimator.ofFloat(child, View.SCALE_Y, 1.0F));
                }
            }

            animatorSet.setDuration(this.shortDuration);
            animatorSet.start();
        }
    }

    public void updateScale(float progress, boolean fromLeft, int nestedGravity) {
        float fraction = this.interpolate(progress);
        // A swipe from the sheet's attached side grows it by endScaleX; a swipe
        // from the other side shrinks it by startScaleX.
        boolean hasNestedLeftAlignment = this.hasGravity(nestedGravity, Gravity.LEFT);
        // True when the swipe edge matches the sheet's attached side, which selects the growing
        // branch below.
        boolean isParentalAlignment = fromLeft == hasNestedLeftAlignment;
        int localWidth = this.view.getWidth();
        int localHeight = this.view.getHeight();
        float localWidthF = (float) localWidth;
        // Zero width or height before layout skips scaling and avoids division by zero.
        if (!(localWidthF <= 0.0F)) {
            float localHeightF = (float) localHeight;
            if (!(localHeightF <= 0.0F)) {
                float fractionToScaleX = this.startScaleX / localWidthF;
                float fractionToDisplacementX = this.endScaleX / localWidthF;
                float fractionToScaleY = this.scaleY / localHeightF;
                // Pivot on the attached edge, so that edge stays put while the free edge moves.
                this.view.setPivotX(hasNestedLeftAlignment ? 0.0F : localWidthF);
                // For example, width 400 with endScaleX 24 gives a fraction of 0.06, so full
                // progress stretches to 1.06; from the other side, with startScaleX 12, it shrinks
                // to 0.97.
                float interpolatedScaleX = AnimationUtils.lerp(0.0F, isParentalAlignment ? fractionToDisplacementX : -fractionToScaleX, fraction);
                float targetScaleX = 1.0F + interpolatedScaleX;
                this.view.setScaleX(targetScaleX);
                float interpolatedScaleY = AnimationUtils.lerp(0.0F, fractionToScaleY, fraction);
                float targetScaleY = 1.0F - interpolatedScaleY;
                this.view.setScaleY(targetScaleY);
                View target = this.view;
                if (target instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) target;

                    for (int index = 0; index < group.getChildCount(); ++index) {
                        View child = group.getChildAt(index);
                        // Places each child's pivot at the parent edge opposite the parent's own
                        // pivot; left-attached, width 400 and child left 16 give 384, which is
                        // parent x 400.
                        child.setPivotX(hasNestedLeftAlignment ? localWidth - child.getRight() + child.getWidth() : -child.getLeft());
                        child.setPivotY(-child.getTop());
                        float targetChildScaleX;
                        if (isParentalAlignment) {
                            // When the parent stretches, children scale by the inverse amount
                            // (1.06 × 0.94 ≈ 1), so content isn't widened; when it shrinks,
                            // children stay at 1 and shrink with it.
                            targetChildScaleX = 1.0F - interpolatedScaleX;
                        } else {
                            targetChildScaleX = 1.0F;
                        }

                        // Child Y scale makes its net vertical scale (parent Y × child Y) equal
                        // its net horizontal scale (parent X × child X), keeping content
                        // proportional; a zero parent Y falls back to 1.
                        float targetChildScaleY = targetScaleY != 0.0F ? targetScaleX / targetScaleY * targetChildScaleX : 1.0F;
                        child.setScaleX(targetChildScaleX);
                        child.setScaleY(targetChildScaleY);
                    }
                }
            }
        }
    }

    public void animateSwipeOut(BackEventCompat backEvent, int nestedGravity, Animator.AnimatorListener animatorListener, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        boolean fromLeft = backEvent.getSwipeEdge() == BackEventCompat.EDGE_LEFT;
        boolean hasNestedLeftAlignment = this.hasGravity(nestedGravity, Gravity.LEFT);
        float marginOffset = (float) this.getMarginForSide(hasNestedLeftAlignment);
        // Travel equals the drawn width plus the attached-side margin, negated to leave through
        // the left: width 300, scaleX 1.05 and margin 16 give 331 px.
        float translation = this.view.getWidth() * this.view.getScaleX() + marginOffset;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, View.TRANSLATION_X, hasNestedLeftAlignment ? -translation : translation);
        if (animatorUpdateListener != null) {
            animator.addUpdateListener(animatorUpdateListener);
        }

        animator.setInterpolator(new FastOutSlowInInterpolator());
        // Same progress-based duration as ScaleBackHelper: further gestures finish faster.
        animator.setDuration((long) AnimationUtils.lerp(this.maxDuration, this.mediumDuration, backEvent.getProgress()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the exit, translation and scale are reset so the sheet reappears at rest.
                view.setTranslationX(0.0F);
                updateScale(0.0F, fromLeft, nestedGravity);
            }
        });
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }

        animator.start();
    }
}
