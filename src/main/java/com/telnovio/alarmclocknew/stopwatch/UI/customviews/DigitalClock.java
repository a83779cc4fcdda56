/*
 * Draws two concentric rings, each with a round draggable handle: the outer ring for seconds and
 * the inner ring for minutes, plus an hour count that changes only when the minutes handle wraps
 * or setHours is called. onSizeChanged and the two size setters derive the center and the radii.
 * onDraw turns the stored minutes and seconds into sweep angles and paints a progress arc, a track
 * arc and the handles. onTouchEvent picks a handle on ACTION_DOWN, passes offset-corrected angles
 * to moveHandle on each ACTION_MOVE, where values change and listeners fire, and clears the drag
 * state on ACTION_UP or ACTION_CANCEL.
 */
package com.telnovio.alarmclocknew.stopwatch.UI.customviews;

import alarm.settings.StyleableIds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.AlarmUtils;

public class DigitalClock extends View {

    // Drawing parameters
    private float centerX, centerY;
    private float minutesRadius, secondsRadius;
    /**
     * Handle radius in px, 40 unless overridden by styled attribute index 1 or setHandleRadius; it
     * also sizes the ring layout and the touch target, which is twice this radius.
     */
    private float handleRadius = 40f;
    private Paint minutesTrackPaint, secondsTrackPaint;
    private Paint handleFillPaint, handleLinePaint, minutesPaint, secondsPaint;

    // State
    private float handleDistance;
    /**
     * Degrees clockwise from 12 o'clock, 0 to 360; onDraw recomputes both from minutes and
     * seconds, so the value fields, not these angles, decide where handles end up.
     */
    private float minutesAngle = 0f, secondsAngle = 0f;
    /**
     * moveHandle keeps this within 0 to 9, but setHours stores any value unchecked.
     */
    private int hours = 0;
    private float minutes = 0f, seconds = 0f;
    private boolean draggingMinutes = false;
    private boolean draggingSeconds = false;
    /**
     * True from an ACTION_DOWN that hit a handle until the next ACTION_UP or ACTION_CANCEL; it
     * decides what onTouchEvent returns.
     */
    private boolean dragging = false;

    // Touch offsets
    private float touchOffsetAngle = 0f;

    // Callbacks
    private OnMinutesChangeListener onMinutesChangeListener;
    private OnSecondsChangeListener onSecondsChangeListener;
    private OnHandleTouchListener onHandleTouchListener;

    private Vibrator vibrator;
    private Context context;

    /**
     * Handle colors are read from these preferences on every draw, while the ring paints take
     * their colors once in initialize.
     */
    SharedPreferences prefs;

    public DigitalClock(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Default gap is 12 dp in px, e.g. 36 px at density 3; styled attribute index 0 may
        // replace it in initialize.
        handleDistance = getResources().getDisplayMetrics().density * 12f;
        initialize(context, attrs);
    }

    private void drawHandles(Canvas canvas) {
        // Subtracting pi/2 puts angle 0 at the top, and because screen y grows downward, larger
        // angles run clockwise: angle 90 gives cos 0 = 1 and sin 0 = 0, so the handle sits at 3
        // o'clock.
        float minuteHandleX = centerX + (float) (minutesRadius * Math.cos(Math.toRadians(minutesAngle) - Math.PI / 2));
        float minuteHandleY = centerY + (float) (minutesRadius * Math.sin(Math.toRadians(minutesAngle) - Math.PI / 2));
        float secondHandleX = centerX + (float) (secondsRadius * Math.cos(Math.toRadians(secondsAngle) - Math.PI / 2));
        float secondHandleY = centerY + (float) (secondsRadius * Math.sin(Math.toRadians(secondsAngle) - Math.PI / 2));


        handleLinePaint.setColor(context.getColor(AlarmUtils.getSecondaryColor(prefs)));
        // The line starts half the minutes track stroke beyond the seconds radius and ends at the
        // seconds handle center; with the 16 px stroke it is an 8 px radial segment under that
        // handle.
        float startX = centerX + (float) ((secondsRadius + minutesTrackPaint.getStrokeWidth() / 2f) * Math.cos(Math.toRadians(secondsAngle) - Math.PI / 2));
        float startY = centerY + (float) ((secondsRadius + minutesTrackPaint.getStrokeWidth() / 2f) * Math.sin(Math.toRadians(secondsAngle) - Math.PI / 2));

        canvas.drawLine(startX, startY, secondHandleX, secondHandleY, handleLinePaint);

        // Minutes handle in the divider color and seconds handle in the secondary color, the same
        // colors that getMinutesHandleColor and getSecondsHandleColor report.
        handleFillPaint.setColor(context.getColor(AlarmUtils.getDividerColor(prefs)));

        canvas.drawCircle(minuteHandleX, minuteHandleY, handleRadius, handleFillPaint);

        handleFillPaint.setColor(context.getColor(AlarmUtils.getSecondaryColor(prefs)));


        // Drawn last so the seconds handle covers the line that ends at its center.
        canvas.drawCircle(secondHandleX, secondHandleY, handleRadius, handleFillPaint);
    }

    /**
     * Caps minutesRadius at min(centerX, centerY) minus two handle radii, e.g. 500 - 2 * 40 = 420;
     * smaller radii are left as they are.
     */
    private void clampMinutesRadius() {
        float totalMinuteSpace = minutesRadius + handleRadius;
        float maxAvailableRadius = Math.min(centerX, centerY);
        if (totalMinuteSpace > maxAvailableRadius - handleRadius) {
            minutesRadius = (maxAvailableRadius - handleRadius) - handleRadius;
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Index 1 gives handleRadius and index 0 gives handleDistance, each falling back to
            // its current value; the array must be recycled after the reads.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.colorAttrIds);
            handleRadius = a.getDimension(1, handleRadius);
            handleDistance = a.getDimension(0, handleDistance);
            a.recycle();
        }
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // Initialize paints
        minutesTrackPaint = new Paint();
        minutesTrackPaint.setStyle(Paint.Style.STROKE);
        minutesTrackPaint.setStrokeWidth(16f);


        secondsTrackPaint = new Paint();
        secondsTrackPaint.setStyle(Paint.Style.STROKE);
        secondsTrackPaint.setStrokeWidth(16f);

        // Outside the night theme the track paints keep Paint's default black.
        if(AlarmUtils.isNightTheme(prefs)){
            this.minutesTrackPaint.setColor(context.getColor(AlarmUtils.getBackgroundColor(prefs)));
            this.secondsTrackPaint.setColor(context.getColor(AlarmUtils.getBackgroundColor(prefs)));
        }

        handleFillPaint = new Paint();
        handleFillPaint.setStyle(Paint.Style.FILL);


        handleLinePaint = new Paint();
        handleLinePaint.setStyle(Paint.Style.STROKE);
        handleLinePaint.setStrokeWidth(16f);


        minutesPaint = new Paint();
        // Progress arc colors are fixed here at construction, unlike the handle paints, which are
        // recolored in drawHandles.
        this.minutesPaint.setColor(context.getColor(AlarmUtils.getDividerColor(prefs)));
        minutesPaint.setStyle(Paint.Style.STROKE);
        minutesPaint.setStrokeWidth(16f);

        secondsPaint = new Paint();
        this.secondsPaint.setColor(context.getColor(AlarmUtils.getSecondaryColor(prefs)));
        secondsPaint.setStyle(Paint.Style.STROKE);
        secondsPaint.setStrokeWidth(16f);



        // Vibrator
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Hit test: the touch counts when it lies within twice handleRadius of the handle center, e.g.
     * within 80 px for a 40 px handle.
     */
    private boolean isTouchingHandle(float x, float y, float angle, float radius) {
        float handleX = centerX + (float) (radius * Math.cos(Math.toRadians(angle) - Math.PI / 2));
        float handleY = centerY + (float) (radius * Math.sin(Math.toRadians(angle) - Math.PI / 2));
        double distance = Math.hypot(x - handleX, y - handleY);
        return distance < handleRadius * 2;
    }

    private void vibrate() {
        // Gives a 50 ms one-shot pulse, skipped when the device reports no vibrator.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /**
     * touchAngle arrives already offset-corrected into the handle's 12 o'clock frame, from 0 to
     * 360.
     */
    private void moveHandle(float touchAngle) {
        if (draggingMinutes) {
            float previousAngle = minutesAngle;
            minutesAngle = touchAngle;
            // Truncates to whole units of 6 degrees: 95 degrees gives 95 / 360 * 60 = 15.83,
            // stored as 15.
            int newMinutes = (int) ((minutesAngle / 360.0) * 60);
            // Detect wrap-around past the 12 o'clock position
            float angleDiff = minutesAngle - previousAngle;
            // A jump of more than 180 degrees in one move is read as crossing 12 o'clock: 350 to
            // 10 gives -340, so hours goes up to at most 9; 10 to 350 gives +340, so hours goes
            // down to at least 0.
            if (angleDiff > 180) {
                hours = Math.max(hours - 1, 0);
            } else if (angleDiff < -180) {
                hours = Math.min(hours + 1, 9);
            }
            minutes = newMinutes;
            if (onMinutesChangeListener != null) {
                onMinutesChangeListener.onMinutesChanged(hours, minutes, seconds);
            }
        } else if (draggingSeconds) {
            float previousAngle = secondsAngle;
            secondsAngle = touchAngle;
            int newSeconds = (int) ((secondsAngle / 360.0) * 60);
            // Detect wrap-around past the 12 o'clock position
            float angleDiff = secondsAngle - previousAngle;
            if (angleDiff > 180) {
                // A seconds wrap carries into minutes modulo 60 and leaves hours alone;
                // minutesAngle catches up on the next onDraw.
                minutes = (minutes == 0) ? 59 : minutes - 1;
            } else if (angleDiff < -180) {
                minutes = (minutes == 59) ? 0 : minutes + 1;
            }

            seconds = newSeconds;
            if (onSecondsChangeListener != null) {
                onSecondsChangeListener.onSecondsChanged(hours, minutes, seconds);
            }
        }
        // Queues a redraw, where onDraw snaps the handle to the truncated value.
        invalidate(); // Redraw the view
    }

    public int getHours() {
        return hours;
    }

    public float getMinutes() {
        return minutes;
    }

    /**
     * Both color getters resolve from preferences on each call, so they follow preference changes.
     */
    public int getMinutesHandleColor() {
        return context.getColor(AlarmUtils.getDividerColor(prefs));
    }

    public float getSeconds() {
        return this.seconds;
    }

    public int getSecondsHandleColor() {
        return context.getColor(AlarmUtils.getSecondaryColor(prefs));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

       // Recomputes the angles from the stored values, so a handle dragged to 95 degrees is drawn
       // at 15 * 6 = 90 degrees.
       secondsAngle = (seconds / 60f) * 360f;
        minutesAngle = (minutes / 60f) * 360f;

        // Draw progress arcs and remaining tracks
        canvas.drawArc(centerX - minutesRadius, centerY - minutesRadius,
                centerX + minutesRadius, centerY + minutesRadius, -90f, minutesAngle, false, minutesPaint);
        // The progress arc starts at -90 degrees, which is 12 o'clock, and sweeps minutesAngle
        // clockwise; this track arc covers the remaining 360 - minutesAngle degrees.
        canvas.drawArc(centerX - minutesRadius, centerY - minutesRadius,
                centerX + minutesRadius, centerY + minutesRadius, minutesAngle - 90f, 360f - minutesAngle, false, minutesTrackPaint);

        // The seconds ring is painted the same way on the larger radius.
        canvas.drawArc(centerX - secondsRadius, centerY - secondsRadius,
                centerX + secondsRadius, centerY + secondsRadius, -90f, secondsAngle, false, secondsPaint);
        canvas.drawArc(centerX - secondsRadius, centerY - secondsRadius,
                centerX + secondsRadius, centerY + secondsRadius, secondsAngle - 90f, 360f - secondsAngle, false, secondsTrackPaint);

        drawHandles(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Calculate center and radii
        centerX = w / 2f;
        centerY = h / 2f;
        // The seconds ring sits one handle radius inside the edge; the minutes ring sits two more
        // radii plus half of handleDistance further in. A 1000x800 view with handle 40 and
        // distance 36 gives a seconds radius of 360 and a minutes radius of 400 - 120 - 18 = 262.
        minutesRadius = Math.min(centerX, centerY) - handleRadius * 3f - handleDistance / 2f;
        secondsRadius = Math.min(centerX, centerY) - handleRadius;

        clampMinutesRadius();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // atan2 measures from 3 o'clock, not from 12 like the handle angles; the offset stored on
        // ACTION_DOWN absorbs that 90 degree difference along with the grab point.
        float touchAngle = (float) (Math.toDegrees(Math.atan2(y - centerY, x - centerX)) + 360) % 360;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Minutes is tested first, so a touch inside both hit areas drags minutes.
                if (isTouchingHandle(x, y, minutesAngle, minutesRadius)) {
                    draggingMinutes = true;
                    // Example: a handle at 0 grabbed exactly at its center gives a touch angle of
                    // 270 and an offset of 270; dragging to 3 o'clock then gives (0 - 270 + 360) %
                    // 360 = 90.
                    touchOffsetAngle = (touchAngle - minutesAngle + 360) % 360;
                    vibrate(); // Vibrate on touch
                } else if (isTouchingHandle(x, y, secondsAngle, secondsRadius)) {
                    draggingSeconds = true;
                    touchOffsetAngle = (touchAngle - secondsAngle + 360) % 360;
                    vibrate(); // Vibrate on touch
                }
                // The listener hears true only when a handle was actually hit.
                if (draggingMinutes || draggingSeconds) {
                    dragging = true;
                    if(onHandleTouchListener != null){
                        onHandleTouchListener.onHandleTouched(true);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    touchAngle = (touchAngle - touchOffsetAngle + 360) % 360;
                    moveHandle(touchAngle);
                    invalidate(); // Redraw the view when moving the handles
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // End of dragging
                    if(onHandleTouchListener != null){
                        onHandleTouchListener.onHandleTouched(false);
                    }
                    vibrate(); // Vibrate on release
                }
                // Flags and offset are reset on every up or cancel, even when no drag was running.
                draggingMinutes = false;
                draggingSeconds = false;
                dragging = false;
                touchOffsetAngle = 0f;
                break;
        }

        // Returning true while dragging keeps the gesture coming to this view; otherwise View's
        // default handling decides.
        return dragging || super.onTouchEvent(event);
    }


    /**
     * Recomputes the radii with the same formula as onSizeChanged; before the first layout the
     * center is 0, so the radii come out negative until onSizeChanged runs.
     */
    public void setHandleDistance(float handleDistance){
        this.handleDistance = handleDistance;
        minutesRadius = Math.min(centerX, centerY) - handleRadius * 3f - this.handleDistance / 2f;
        secondsRadius = Math.min(centerX, centerY) - handleRadius;
        clampMinutesRadius();
        invalidate();
    }

    public void setHandleRadius(float radius) {
        this.handleRadius = radius; // Set the handle radius
        minutesRadius = Math.min(centerX, centerY) - handleRadius * 3f - this.handleDistance / 2f;
        secondsRadius = Math.min(centerX, centerY) - handleRadius; // Inner radius for seconds
        clampMinutesRadius();
        invalidate(); // Redraw the view to reflect changes
    }

    /**
     * Stored without clamping and without notifying listeners.
     */
    public void setHours(int hours) {
        this.hours = hours;
        invalidate();
    }

    /**
     * The angle is updated at once so a touch before the next draw hits the new handle position;
     * no listener is called.
     */
    public void setMinutes(float minutes) {
        this.minutes = minutes;
        minutesAngle = (minutes / 60f) * 360f;
        invalidate();
    }

    public void setOnHandleTouchListener(OnHandleTouchListener listener) {
        this.onHandleTouchListener = listener;
    }

    public void setOnMinutesHandleChangeListener(OnMinutesChangeListener listener) {
        this.onMinutesChangeListener = listener;
    }

    public void setOnSecondsHandleChangeListener(OnSecondsChangeListener listener) {
        this.onSecondsChangeListener = listener;
    }

    public void setSeconds(float seconds) {
        this.seconds = seconds;
        secondsAngle = (float) ((seconds / 60.0) * 360);
        invalidate();
    }

    // Listener interfaces
    public interface OnMinutesChangeListener {
        /**
         * moveHandle calls both change listeners with all three current values, after the value
         * and any wrap carry are applied.
         */
        void onMinutesChanged(int hours, float minutes, float seconds);
    }

    public interface OnSecondsChangeListener {
        void onSecondsChanged(int hours, float minutes, float seconds);
    }

    /**
     * Receives true when a drag starts on a handle and false when that drag ends on up or cancel.
     */
    public interface OnHandleTouchListener {
        void onHandleTouched(boolean touched);
    }
}
