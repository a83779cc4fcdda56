/*
 * Holds the state a view's outline is built from (a shape model, a mask rectangle and two clipping
 * flags) and leaves building and applying the outline to subclasses through two abstract hooks.
 */
package app.ui;

import android.graphics.RectF;
import android.view.View;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Keeps the shape and the mask bounds a view is clipped to, plus the two clipping switches.
 * Subclasses turn them into the view's outline. Material's own ShapeableDelegate has the same
 * fields, but its hooks are package-private there, so it can't be extended from here.
 */
abstract class OutlineHelper {
  boolean forceCompatClippingEnabled = false;
  boolean offsetZeroCornerEdgeBoundsEnabled = false;
  /**
   * Null until assigned.
   */
  ShapeAppearanceModel shapeAppearanceModel;
  /**
   * Starts as an empty rectangle rather than null, so it can be set in place.
   */
  RectF maskBounds = new RectF();

  /** Applies the current shape and bounds to the view's outline and clipping. */
  abstract void updateOutline(View view);

  /** Picks the clipping mode: the view clips to its outline only while this returns false. */
  abstract boolean canClipToOutline();
}
