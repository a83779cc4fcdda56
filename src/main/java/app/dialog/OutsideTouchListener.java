package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener for a Dialog that forwards touches outside the dialog's content
 * area to the dialog as outside touches.
 */
public class OutsideTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    /**
     * The left and top of bounds are added to the content view's own position to place it in the
     * touched view's coordinates.
     */
    public OutsideTouchListener(Dialog dialog, Rect bounds) {
        this.dialog = dialog;
        this.left = bounds.left;
        this.top = bounds.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The content rectangle is rebuilt on each touch, so it follows layout changes.
        View content = view.findViewById(android.R.id.content);
        int contentLeft = left + content.getLeft();
        int contentRight = contentLeft + content.getWidth();
        int contentTop = top + content.getTop();
        int contentBottom = contentTop + content.getHeight();
        RectF contentRect = new RectF(contentLeft, contentTop, contentRight, contentBottom);

        // Touches inside the content return false and are left to normal view handling.
        if (contentRect.contains(event.getX(), event.getY())) {
            return false;
        }

        // A copy is edited so the caller's event stays unchanged; from Android 9 up, only a
        // release becomes an outside action.
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below Android 9, move the event beyond the touch slop so it counts as outside
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            outsideEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        // The click is performed before the rewritten event goes to the dialog, whose result is
        // returned.
        view.performClick();
        return dialog.onTouchEvent(outsideEvent);
    }
}
