/*
 * Restyles NumberPicker's text field as it is added: all three addView overloads pass the child to
 * applyTextStyle, which acts only on an EditText. That field gets sans-serif-medium and a size
 * chosen by R.bool.keyHint together with AlarmUtils.getFlag().
 */
package com.telnovio.alarmclocknew.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        applyTextStyle(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyTextStyle(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams layoutParams) {
        super.addView(child, layoutParams);
        applyTextStyle(child);
    }

    /*
    * Applies the font and text size to the number picker's input field.
    * */
    private void applyTextStyle(View child) {
        if (child instanceof EditText) {
            EditText editText = (EditText) child;
            // set new font
            Typeface font = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            editText.setTypeface(font);
            // When both hold, the one-argument setTextSize reads the resolved pixel dimension as
            // sp; the other branch applies a different dimension as raw pixels.
            if(getResources().getBoolean(R.bool.keyHint) && AlarmUtils.getFlag()){
                editText.setTextSize(getResources().getDimension(R.dimen.num_edit_text));
            }else{
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.num_edit_text_size));
            }
        }
    }
}
