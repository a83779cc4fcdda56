/*
 * Callbacks for a card: set its background and shadow padding, and read compat padding.
 */
package shadow;

import android.graphics.drawable.Drawable;

public interface ShadowDelegate {
    void setCardBackground(Drawable drawable);

    boolean getUseCompatPadding();

    void setShadowPadding(int left, int top, int right, int bottom);
}
