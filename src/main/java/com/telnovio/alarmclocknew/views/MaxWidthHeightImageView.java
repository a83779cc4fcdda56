package com.telnovio.alarmclocknew.views;

import alarm.settings.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Caps the measured size at maxWidth and maxHeight by tightening the measure specs before
 * AppCompatImageView measures. A value of 0, which is also the default when there are no
 * attributes, means no cap.
 */
public class MaxWidthHeightImageView extends AppCompatImageView {

    private int maxWidth;
    private int maxHeight;

    public MaxWidthHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.androidAttrIds);
            // Index 0 gives the width cap and index 1 the height cap, in px.
            maxWidth = ta.getDimensionPixelSize(0, 0);
            maxHeight = ta.getDimensionPixelSize(1, 0);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED specs are left alone; any larger spec, even EXACTLY, becomes AT_MOST the
        // cap, e.g. EXACTLY 900 with a cap of 600 becomes AT_MOST 600.
        if (maxWidth > 0 && widthSize > maxWidth && widthMode != View.MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        }

        if (maxHeight > 0 && heightSize > maxHeight && heightMode != View.MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
