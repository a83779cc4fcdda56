/*
 * Sets a button's text, text colour and start-side icon in one static call, converting the icon's
 * dp size to pixels with the screen density.
 */
package ui;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Styles a text button with a leading icon: the text, the icon scaled to the given size in dp,
 * and one colour for both.
 */
public class ButtonStyler {

    private ButtonStyler() {
    }

    public static void apply(TextView button, int iconRes, String text, int iconWidthDp, int iconHeightDp, int color) {
        button.setText(text);
        button.setTextColor(color);
        Drawable icon = ContextCompat.getDrawable(button.getContext(), iconRes);
        if (icon != null) {
            // mutate() comes before tinting so that the tint does not change drawable state shared
            // with other users of the same resource.
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(icon, color);
            float density = button.getResources().getDisplayMetrics().density;
            // For example, 24 dp at density 2.0 gives 48 px. Bounds must be set here because
            // setCompoundDrawablesRelative draws the drawable at its own bounds.
            icon.setBounds(0, 0, Math.round(iconWidthDp * density), Math.round(iconHeightDp * density));
        }
        // When the resource yields no drawable, null is passed and any start icon is removed.
        button.setCompoundDrawablesRelative(icon, null, null, null);
    }
}
