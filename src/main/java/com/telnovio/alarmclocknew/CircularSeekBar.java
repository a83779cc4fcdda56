/*
 * Draws a circular slider and turns touches into a clamped integer value. Every change of the
 * value passes through setProgressInternal, which clamps it to 0..max, skips unchanged values and
 * tells the listener whether the change came from the user. onDraw derives the arc sweep and
 * pointer position from the value, and progressAt maps a touch angle back to one. A drag runs from
 * an accepted ACTION_DOWN on the ring to ACTION_UP or ACTION_CANCEL; meanwhile the parent may not
 * intercept, and the pointer's halo is drawn larger.
 */
package com.telnovio.alarmclocknew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A wheel the user turns to pick a value from 0 to max: a circular track, the arc covered so far
 * (clockwise from the top) and a pointer at its end. Dragging stops at 0 and at max rather than
 * going round past them.
 */
public class CircularSeekBar extends View {

    /**
     * Callbacks around a drag: start on an accepted touch-down, a change for every new value (from
     * the user or from code), and stop on release or cancel.
     */
    public interface ProgressListener {
        void onStartTracking(CircularSeekBar seekBar);

        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStopTracking(CircularSeekBar seekBar);
    }

    /**
     * The wheel's side length in dp when the parent leaves the size free.
     */
    private static final int DEFAULT_SIZE_DP = 240;
    private static final float TRACK_WIDTH_DP = 14f;
    private static final float POINTER_RADIUS_DP = 12f;
    /**
     * Also the margin between the track and the view's edge, so the enlarged halo fits inside the
     * view.
     */
    private static final float HALO_RADIUS_DP = 20f;
    private static final float OUTLINE_WIDTH_DP = 2f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int max = 100;
    private int progress;
    private int circleColor = Color.LTGRAY;
    private int circleProgressColor = Color.rgb(0x30, 0x3F, 0x9F);
    private int pointerColor = Color.rgb(0x30, 0x3F, 0x9F);
    private int pointerHaloColor = Color.argb(0x66, 0x30, 0x3F, 0x9F);
    private int strokeColor = Color.TRANSPARENT;
    private boolean gradientDesign;

    private ProgressListener listener;
    /**
     * True between an accepted touch-down and its up or cancel; it gates move handling and
     * enlarges the halo.
     */
    private boolean tracking;

    private final float trackWidth;
    private final float pointerRadius;
    private final float haloRadius;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are converted to pixels once, with the display metrics of this view's resources.
        trackWidth = dp(TRACK_WIDTH_DP);
        pointerRadius = dp(POINTER_RADIUS_DP);
        haloRadius = dp(HALO_RADIUS_DP);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(trackWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(trackWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(dp(OUTLINE_WIDTH_DP));
        pointerPaint.setStyle(Paint.Style.FILL);
        haloPaint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
        // Max is at least 1, so the divisions by max in onDraw and progressAt never divide by
        // zero; 0 or a negative number becomes 1.
        this.max = Math.max(1, max);
        if (progress > this.max) {
            // Lowering max below the current value clamps the value and reports it with fromUser
            // false.
            setProgressInternal(this.max, false);
        }
        invalidate();
    }

    /** Sets the value, kept within 0..max. */
    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setPointerColor(int color) {
        pointerColor = color;
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        pointerHaloColor = color;
        invalidate();
    }

    /** Colour of the track the arc runs on. */
    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    /** Colour of the arc covered so far. */
    public void setCircleProgressColor(int color) {
        circleProgressColor = color;
        invalidate();
    }

    /** Colour of the thin outline on both edges of the track. */
    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    /** With the gradient design the arc shades from the outline colour into the progress colour. */
    public void setGradientDesign(boolean gradientDesign) {
        this.gradientDesign = gradientDesign;
        invalidate();
    }

    private void setProgressInternal(int value, boolean fromUser) {
        // Example with max 100: -5 becomes 0 and 130 becomes 100.
        int clamped = Math.max(0, Math.min(max, value));
        // An unchanged value neither redraws nor calls the listener.
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) dp(DEFAULT_SIZE_DP);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        // Both sides take the smaller resolved size, so the wheel is always square; with no
        // constraint each side is 240 dp.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    /** Radius of the middle of the track. */
    private float trackRadius() {
        // The haloRadius margin keeps the enlarged halo, which is centred on the track, inside the
        // view.
        return Math.min(getWidth(), getHeight()) / 2f - haloRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float radius = trackRadius();
        // A view too small to leave room for the halo draws nothing.
        if (radius <= 0) {
            return;
        }
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        circlePaint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, circlePaint);

        // A fully transparent outline colour, the default, skips the two edge rings.
        if (Color.alpha(strokeColor) != 0) {
            outlinePaint.setColor(strokeColor);
            // The rings sit on the inner and outer edges of the track, half the track width from
            // its middle.
            canvas.drawCircle(cx, cy, radius - trackWidth / 2f, outlinePaint);
            canvas.drawCircle(cx, cy, radius + trackWidth / 2f, outlinePaint);
        }

        // Example: progress 25 of max 100 gives a sweep of 90 degrees, a quarter turn clockwise
        // from the top.
        float sweep = 360f * progress / max;
        if (gradientDesign) {
            // The gradient starts from the outline colour, or from the track colour when no
            // outline is drawn.
            int start = Color.alpha(strokeColor) != 0 ? strokeColor : circleColor;
            SweepGradient shader = new SweepGradient(cx, cy,
                    new int[]{start, circleProgressColor, circleProgressColor},
                    new float[]{0f, Math.max(sweep / 360f, 0.001f), 1f});
            canvas.save();
            // A SweepGradient begins on the positive x axis (3 o'clock). Rotating the canvas by
            // -90 degrees moves its start, and the arc drawn from 0 degrees, to the top.
            canvas.rotate(-90f, cx, cy);
            progressPaint.setShader(shader);
            progressPaint.setColor(circleProgressColor);
            canvas.drawArc(arcBounds, 0f, sweep, false, progressPaint);
            canvas.restore();
        } else {
            progressPaint.setShader(null);
            progressPaint.setColor(circleProgressColor);
            // Without rotation the arc starts at -90 degrees, which is the top on screen.
            canvas.drawArc(arcBounds, -90f, sweep, false, progressPaint);
        }

        // Subtracting 90 degrees puts sweep 0 at the top. With y growing downward, sweep 90 gives
        // angle 0, which puts the pointer on the right of the ring.
        double angle = Math.toRadians(sweep - 90f);
        float px = cx + (float) (radius * Math.cos(angle));
        float py = cy + (float) (radius * Math.sin(angle));
        haloPaint.setColor(pointerHaloColor);
        // The halo grows to haloRadius while dragging; otherwise it is 3 dp wider than the
        // pointer.
        canvas.drawCircle(px, py, tracking ? haloRadius : pointerRadius + dp(3f), haloPaint);
        pointerPaint.setColor(pointerColor);
        canvas.drawCircle(px, py, pointerRadius, pointerPaint);
    }

    /** The value at a touch point: its angle clockwise from the top, as a share of max. */
    private int progressAt(float x, float y) {
        // atan2 of (dx, -dy) measures clockwise from straight up. A touch directly right of centre
        // gives 90 degrees; directly left gives -90, which the next step turns into 270.
        double angle = Math.toDegrees(Math.atan2(x - centerX(), centerY() - y));
        if (angle < 0) {
            angle += 360;
        }
        // With max 100, 90 degrees gives 25 and 270 gives 75. Angles just below 360 round up to
        // max: 359 degrees gives 100.
        return (int) Math.round(angle / 360.0 * max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float distance = (float) Math.hypot(x - centerX(), y - centerY());
                float radius = trackRadius();
                // A touch-down farther than haloRadius plus trackWidth from the track's middle is
                // refused. Touches in the centre or the corners then pass to other views, and no
                // drag starts.
                if (Math.abs(distance - radius) > haloRadius + trackWidth) {
                    return false;
                }
                tracking = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTracking(this);
                }
                // On touch-down the value jumps straight to the touched point.
                setProgressInternal(progressAt(x, y), true);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!tracking) {
                    // Moves of a gesture whose touch-down was refused are ignored.
                    return false;
                }
                int value = progressAt(x, y);
                // A jump of more than half the wheel means the drag went past the top: stop at the
                // end it came from instead of going round.
                if (Math.abs(value - progress) > max / 2) {
                    // Example with max 100: at 95, a move to 3 differs by 92, more than 50, so the
                    // value becomes 100; at 4, a move back to 98 sets 0. The value stays pinned
                    // until the finger comes back within half a wheel.
                    value = progress > max / 2 ? max : 0;
                }
                setProgressInternal(value, true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!tracking) {
                    return false;
                }
                tracking = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Only a real release counts as a click; a cancel does not.
                    performClick();
                }
                if (listener != null) {
                    listener.onStopTracking(this);
                }
                invalidate();
                return true;
            }
            default:
                // Other actions, such as extra pointers, get the default View handling.
                return super.onTouchEvent(event);
        }
    }
}
