package theme;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Blends theme colors over a color by an amount that grows with the given
 * distance. Only colors that match the theme's background color are changed;
 * see {@link #adjustColor(int, float)}.
 */
public class ThemeColorAdjuster {

    /** Alpha applied to the tint color before it is layered on top. */
    private static final int contrastTarget = (int) Math.round(5.1);

    private final boolean enabled;
    private final int originalBackgroundColor; // ARGB from theme attrs
    private final int primaryColor;
    private final int tintColor;               // 0 = not defined
    private final float displayDensity;

    /**
     * The Context only supplies the theme values and the density. It is not kept.
     */
    public ThemeColorAdjuster(Context context) {
        this(
            MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
            MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
            MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
            MaterialColors.getColor(context, R.attr.colorSurface, 0),
            context.getResources().getDisplayMetrics().density
        );
    }

    /**
     * Creates an adjuster from raw values without a Context.
     */
    public ThemeColorAdjuster(boolean enabled,
                              int primaryColor,
                              int tintColor,
                              int originalBackgroundColor,
                              float displayDensity) {
        this.enabled = enabled;
        this.originalBackgroundColor = originalBackgroundColor;
        this.primaryColor = primaryColor;
        this.tintColor = tintColor;
        this.displayDensity = displayDensity;
    }

    /**
     * Returns {@code true} if the adjustment logic should be considered active.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns {@code true} if {@code color}'s RGB matches the theme's original
     * background color. Only those colors should be adjusted; everything else
     * passes through unchanged.
     */
    private boolean matchesBackground(int color) {
        // Exact int equality with no tolerance, so a color one step off passes through untouched.
        return ColorUtils.setAlphaComponent(color, 0xFF) == originalBackgroundColor;
    }

    /**
     * Computes the blend amount for a given distance in pixels:
     * 0 when the distance or the density is not positive, otherwise
     * (4.5 · ln(1 + distance / density) + 2) / 100, capped at 1.
     */
    public float computeScaleFactor(float scrollDistancePx) {
        // A non-positive density returns here, before the division below can use it. Any positive
        // distance yields at least 0.02.
        if (displayDensity <= 0f || scrollDistancePx <= 0f) return 0f;
        // Distance equal to one density unit gives ln 2 ≈ 0.693, so 0.693·4.5+2 = 5.12 and the
        // factor is 0.0512. The cap of 1 needs ln(1+x) ≈ 21.8.
        return Math.min(((float) Math.log1p(scrollDistancePx / displayDensity) * 4.5f + 2.0f) / 100.0f, 1.0f);
    }

    /**
     * Blends a raw color with the theme colors based on the distance in pixels,
     * keeping the raw color's alpha.
     */
    public int applyTint(int rawColor, float scrollDistancePx) {
        float factor = computeScaleFactor(scrollDistancePx);
        // Alpha is saved here and reapplied to the final result.
        int alpha = Color.alpha(rawColor);
        int opaque = ColorUtils.setAlphaComponent(rawColor, 0xFF);

        int result = MaterialColors.layer(opaque, primaryColor, factor);
        // At zero distance no tint is layered. A tintColor of 0 means no tint at all.
        if (factor > 0.0f && tintColor != 0) {
            int safeTint = ColorUtils.setAlphaComponent(tintColor, contrastTarget);
            result = MaterialColors.layer(result, safeTint);
        }

        return ColorUtils.setAlphaComponent(result, alpha);
    }

    /**
     * Checks {@link #matchesBackground(int)} first and falls through to the
     * unadjusted color when adjusting is disabled or the input differs from
     * the theme's original.
     */
    public int adjustColor(int originalColor, float scrollDistance) {
        // The enabled check comes first, so a disabled adjuster never compares colors.
        if (!enabled) return originalColor;
        if (!matchesBackground(originalColor)) return originalColor;
        return applyTint(originalColor, scrollDistance);
    }
}
