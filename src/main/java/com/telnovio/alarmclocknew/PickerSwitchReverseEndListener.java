/*
 * Final step of the switch back to the one-minute picker. When the second animation ends, it hides
 * the five-minute picker with GONE and shows the minute picker. It reaches the fragment through
 * the PickerSwitchReverseListener that made it.
 */
package com.telnovio.alarmclocknew;

import android.view.View;
import android.view.animation.Animation;

class PickerSwitchReverseEndListener implements Animation.AnimationListener {
    final PickerSwitchReverseListener listener;

    PickerSwitchReverseEndListener(PickerSwitchReverseListener listener) {
        this.listener = listener;
    }

    @Override public void onAnimationStart(Animation animation) {
        // No action needed at start
    }

    @Override public void onAnimationRepeat(Animation animation) {
        // No action needed during repeat
    }

    @Override public void onAnimationEnd(Animation animation) {
        listener.fragment.fiveMinuteStepPicker.setVisibility(View.GONE);
        listener.fragment.minutePicker.setVisibility(View.VISIBLE);
    }
}
