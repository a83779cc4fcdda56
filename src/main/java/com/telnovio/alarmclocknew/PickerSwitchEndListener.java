/*
 * Final step of the switch to the five-minute picker. When the second animation ends, it sets the
 * minute picker GONE and the five-minute picker VISIBLE. It reaches the fragment through the
 * PickerSwitchListener that created it.
 */
package com.telnovio.alarmclocknew;

import android.view.View;
import android.view.animation.Animation;

class PickerSwitchEndListener implements Animation.AnimationListener {
    final PickerSwitchListener listener;

    PickerSwitchEndListener(PickerSwitchListener listener) {
        this.listener = listener;
    }

    @Override public void onAnimationStart(Animation animation) {
        // No action needed
    }

    @Override public void onAnimationRepeat(Animation animation) {
        // No action needed
    }

    @Override public void onAnimationEnd(Animation animation) {
        listener.fragment.minutePicker.setVisibility(View.GONE);
        listener.fragment.fiveMinuteStepPicker.setVisibility(View.VISIBLE);
    }
}
