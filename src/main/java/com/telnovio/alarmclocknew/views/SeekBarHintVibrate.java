/*
 * After the normal seek bar drawing, paints a hint below the thumb showing (progress + 1) / 10:
 * progress 0 shows 0.1 and progress 14 shows 1.5, in Arabic digits when the language code is ar.
 */
package com.telnovio.alarmclocknew.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.R;

public class SeekBarHintVibrate extends androidx.appcompat.widget.AppCompatSeekBar {

    Context context;

    public SeekBarHintVibrate(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int thumbPosX = (getThumb().getBounds().right + getThumb().getBounds().left) / 2;
        float screenDensity = context.getResources().getDisplayMetrics().density;

        int heightOffset = (int)(18f * screenDensity);
        int h = getThumb().getBounds().bottom + heightOffset;

        // A new Paint is built on each draw with the hint text size and color resources.
        Paint p = new Paint();
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.hint_text_size));
        int color = ContextCompat.getColor(context, R.color.silentVibrateTextHint);
        p.setColor(color);

        String val = Double.toString(((double) (getProgress() + 1))/10);

        if(MyAppClass.languageCode.equals("ar")){
            val = AlarmUtils.toArabicDigits(val);
        }

        int textCenterOffset = (int)(-10f * screenDensity);
        final int x = thumbPosX + textCenterOffset;

        canvas.drawText(val, x, h, p);
    }
}
