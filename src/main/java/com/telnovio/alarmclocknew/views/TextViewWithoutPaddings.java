/*
 * Sizes and draws the text to its tight glyph bounds, not to TextView padding and line metrics.
 * updateTextBounds measures the text into textBounds; onMeasure sets the width to the bounds width
 * + 1 and the height to the ascent part, -top, + 1; onDraw shifts the text so its ink starts at x
 * 0 with the baseline at y = -top.
 */
package com.telnovio.alarmclocknew.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewWithoutPaddings extends AppCompatTextView {
    private final Paint textPaint = new Paint();
    private final Rect textBounds = new Rect();

    public TextViewWithoutPaddings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String updateTextBounds() {
        String text = getText().toString();
        int textLength = text.length();
        textPaint.setTextSize(getTextSize());
        textPaint.getTextBounds(text, 0, textLength, textBounds);
        // An empty string measures 0 wide, so onMeasure gives a width of 1.
        if (textLength == 0) {
            // Empty text gets zero width
            textBounds.right = textBounds.left;
        }
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = updateTextBounds();

        int offset_x = textBounds.left;
        int offset_y = textBounds.bottom;

        textBounds.offset(-offset_x, -textBounds.top);
        textPaint.setAntiAlias(true);
        textPaint.setColor(getCurrentTextColor());
        // With bounds top -30 and bottom 8 the baseline lands at y 30 in a 31 px tall view, so
        // anything drawn below the baseline falls outside the measured height.
        canvas.drawText(text, -offset_x, textBounds.bottom - offset_y, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        updateTextBounds();

        int w = textBounds.width() + 1;
        int h = -textBounds.top + 1;

        setMeasuredDimension(w, h);
    }
}
