/*
 * Slows horizontal flings to a tenth of their speed and leaves vertical velocity as it is.
 */
package com.telnovio.alarmclocknew.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The compound assignment truncates back to int: 2505 becomes 250.
        velocityX *= 0.1;
        return super.fling(velocityX, velocityY);
    }
}
