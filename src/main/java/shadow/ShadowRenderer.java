/*
 * Paints soft shadow gradients for a shape's corners and edges on a Canvas. setBaseColor derives
 * three shades of one color: dark, medium and fully transparent. drawCorner and drawEdge build
 * gradients from these shades on each call and draw under the given matrix between save and
 * restore. Both draw methods change the RectF passed in, and the color and stop arrays are static,
 * so all instances rewrite the same arrays.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {
    private static final int[] cornerColors = new int[4];
    private static final float[] cornerStops = {0.0f, 0.0f, 0.5f, 1.0f};
    private int darkShadowColor;
    private int mediumShadowColor;
    private int lightShadowColor;
    private final Path cornerPath = new Path();
    private final Paint cornerClipPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private final Paint cornerPaint = new Paint(4);
    private final Paint edgePaint = new Paint(this.cornerPaint);

    public ShadowRenderer() {
        this(-16777216);
    }

    public ShadowRenderer(int color) {
        setBaseColor(color);
        this.cornerClipPaint.setColor(0);
        this.cornerPaint.setStyle(Paint.Style.FILL);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF bounds, int elevation, float startAngle, float sweepAngle) {
        // A negative sweep uses the reversed gradient and does not clip out the arc.
        boolean negativeSweep = sweepAngle < 0.0f;
        Path path = this.cornerPath;
        if (negativeSweep) {
            int[] colors = cornerColors;
            colors[0] = 0;
            colors[1] = this.lightShadowColor;
            colors[2] = this.mediumShadowColor;
            colors[3] = this.darkShadowColor;
        } else {
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startAngle, sweepAngle);
            path.close();
            // Grows the caller's bounds by the elevation on every side, so the gradient runs
            // outward from the original arc.
            bounds.inset(-elevation, -elevation);
            int[] colors = cornerColors;
            colors[0] = 0;
            colors[1] = this.darkShadowColor;
            colors[2] = this.mediumShadowColor;
            colors[3] = this.lightShadowColor;
        }
        float radius = bounds.width() / 2.0f;
        if (radius <= 0.0f) {
            return;
        }
        // Worked example: bounds 40 wide after growing and elevation 10 give radius 20 and
        // startRatio 0.5, so the stops are 0, 0.5, 0.75 and 1, putting dark at the original arc,
        // medium halfway out and transparent at the rim.
        float startRatio = 1.0f - (elevation / radius);
        cornerStops[1] = startRatio;
        cornerStops[2] = startRatio + ((1.0f - startRatio) / 2.0f);
        RadialGradient radialGradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, cornerColors, cornerStops, Shader.TileMode.CLAMP);
        this.cornerPaint.setShader(radialGradient);
        canvas.save();
        canvas.concat(matrix);
        // Scales y by height over width so the circular gradient, sized from the width, stretches
        // to fit non-square bounds.
        canvas.scale(1.0f, bounds.height() / bounds.width());
        if (!negativeSweep) {
            // Clips out the wedge of the original arc so only the ring outside it is shaded.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.cornerClipPaint);
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, true, this.cornerPaint);
        canvas.restore();
    }

    private static final int[] edgeColors = new int[3];
    private static final float[] edgeStops = {0.0f, 0.5f, 1.0f};

    public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int elevation) {
        // These two steps move the top up by the elevation and leave the bottom in place; with top
        // and bottom both at 100 and elevation 8, the rect spans 92 to 100, transparent at 92 and
        // dark at 100.
        bounds.bottom += elevation;
        bounds.offset(0.0f, -elevation);
        edgeColors[0] = this.lightShadowColor;
        edgeColors[1] = this.mediumShadowColor;
        edgeColors[2] = this.darkShadowColor;
        this.edgePaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, edgeColors, edgeStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, this.edgePaint);
        canvas.restore();
    }

    public Paint getShadowPaint() {
        return this.shadowPaint;
    }

    public void setBaseColor(int color) {
        // Alphas 68, 20 and 0 out of 255 replace the color's own alpha, and the shadow paint takes
        // the darkest shade.
        this.darkShadowColor = ColorUtils.setAlphaComponent(color, 68);
        this.mediumShadowColor = ColorUtils.setAlphaComponent(color, 20);
        this.lightShadowColor = ColorUtils.setAlphaComponent(color, 0);
        this.shadowPaint.setColor(this.darkShadowColor);
    }
}
