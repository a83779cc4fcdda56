/*
 * Gives a view a rounded-rectangle outline built from the mask bounds, shape model and flags it
 * inherits from OutlineHelper. The constructor installs an outline provider that reads maskBounds
 * and cornerRadius whenever the view asks for its outline. updateOutline recomputes cornerRadius
 * and tries a uniform round rect. Failing that, it tries an inset layout that pushes one square
 * side outward. On success the view clips to its outline; otherwise outline clipping is switched
 * off and the view is redrawn. forceCompatClippingEnabled makes canClipToOutline true, which also
 * turns outline clipping off.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.DoNotInline;

import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

/** Sets a rounded-corner outline on a view. */
class RoundedOutlineHelper extends OutlineHelper {
  /**
   * True after updateOutline when either applyRectOutline or applyInsetOutline succeeded.
   */
  private boolean hasCustomPath = false;
  /**
   * Radius the provider uses for all four corners; applyInsetOutline may replace the value
   * computeCornerRadius set.
   */
  private float cornerRadius = 0F;

  RoundedOutlineHelper(View view) {
    setupOutlineProvider(view);
  }

  /**
   * Takes the top-left corner size alone, and 0 when the model or bounds are null.
   */
  private float computeCornerRadius() {
    return shapeAppearanceModel != null && maskBounds != null
        ? shapeAppearanceModel.getTopLeftCornerSize().getCornerSize(maskBounds)
        : 0F;
  }

  @DoNotInline
  private void setupOutlineProvider(View view) {
    view.setOutlineProvider(
        new ViewOutlineProvider() {
          @Override
          public void getOutline(View view, Outline outline) {
            // With no model or empty bounds, the outline is left as passed in.
            if (shapeAppearanceModel == null || maskBounds.isEmpty()) {
              return;
            }
            // Casting truncates the float bounds, so a left edge of 10.7 becomes 10.
            outline.setRoundRect(
                (int) maskBounds.left,
                (int) maskBounds.top,
                (int) maskBounds.right,
                (int) maskBounds.bottom,
                cornerRadius);
          }
        });
  }

  private boolean applyRectOutline() {
    // True only when the corners form a single-radius round rect, where the top-left radius from
    // computeCornerRadius fits every corner.
    return !maskBounds.isEmpty() && shapeAppearanceModel != null && shapeAppearanceModel.isRoundRect(maskBounds);
  }

  private boolean applyInsetOutline() {
    // Needs the inset flag, non-empty bounds, a shape that is not already a uniform round rect,
    // and rounded treatments on all four corners.
    if (maskBounds.isEmpty()
        || shapeAppearanceModel == null
        || !offsetZeroCornerEdgeBoundsEnabled
        || shapeAppearanceModel.isRoundRect(maskBounds)
        || !hasRoundedCorners(shapeAppearanceModel)) {
      return false;
    }
    float topLeftRadius = shapeAppearanceModel.getTopLeftCornerSize().getCornerSize(maskBounds);
    float topRightRadius = shapeAppearanceModel.getTopRightCornerSize().getCornerSize(maskBounds);
    float bottomRightRadius = shapeAppearanceModel.getBottomRightCornerSize().getCornerSize(maskBounds);
    float bottomLeftRadius = shapeAppearanceModel.getBottomLeftCornerSize().getCornerSize(maskBounds);
    // Example: radii topLeft 0, bottomLeft 0, topRight 8, bottomRight 8 with left edge 0 give a
    // left edge of -8 and cornerRadius 8.
    if (topLeftRadius == 0F
        && bottomLeftRadius == 0F
        && topRightRadius == bottomRightRadius) {
      maskBounds.set(
          maskBounds.left - topRightRadius,
          maskBounds.top,
          maskBounds.right,
          maskBounds.bottom);
      cornerRadius = topRightRadius;
    } else if (topLeftRadius == 0F
        && topRightRadius == 0F
        && bottomRightRadius == bottomLeftRadius) {
      // Top corners square and bottom ones equal: with bottom radii of 12, the top edge moves up
      // by 12, so the rounding added at the top lies past the original bounds.
      maskBounds.set(
          maskBounds.left,
          maskBounds.top - bottomRightRadius,
          maskBounds.right,
          maskBounds.bottom);
      cornerRadius = bottomRightRadius;
    } else if (topRightRadius == 0F
        && bottomRightRadius == 0F
        && topLeftRadius == bottomLeftRadius) {
      // Right corners square and left ones equal: the right edge moves out by the left radius.
      maskBounds.set(
          maskBounds.left,
          maskBounds.top,
          maskBounds.right + topLeftRadius,
          maskBounds.bottom);
      cornerRadius = topLeftRadius;
    } else if (bottomRightRadius == 0F
        && bottomLeftRadius == 0F
        && topLeftRadius == topRightRadius) {
      // Bottom corners square and top ones equal: the bottom edge moves down by the top radius.
      maskBounds.set(
          maskBounds.left,
          maskBounds.top,
          maskBounds.right,
          maskBounds.bottom + topLeftRadius);
      cornerRadius = topLeftRadius;
    } else {
      // Any other mix, such as three rounded corners, leaves the bounds unchanged and reports
      // false.
      return false;
    }
    return true;
  }

  /** Returns true if the model has RoundedCornerTreatment for all its four corners. */
  private static boolean hasRoundedCorners(ShapeAppearanceModel shapeAppearanceModel) {
    return shapeAppearanceModel.getTopLeftCorner() instanceof RoundedCornerTreatment
        && shapeAppearanceModel.getTopRightCorner() instanceof RoundedCornerTreatment
        && shapeAppearanceModel.getBottomRightCorner() instanceof RoundedCornerTreatment
        && shapeAppearanceModel.getBottomLeftCorner() instanceof RoundedCornerTreatment;
  }

  @Override
  void updateOutline(View view) {
    cornerRadius = computeCornerRadius();
    // applyInsetOutline runs only when applyRectOutline fails, so the bounds are shifted only for
    // shapes that are not uniform round rects.
    hasCustomPath = applyRectOutline() || applyInsetOutline();
    // Outline clipping is on exactly when canClipToOutline is false.
    view.setClipToOutline(!canClipToOutline());
    if (canClipToOutline()) {
      view.invalidate();
    } else {
      view.invalidateOutline();
    }
  }

  @Override
  boolean canClipToOutline() {
    return !hasCustomPath || forceCompatClippingEnabled;
  }
}
