/*
 * First step of the switch from the five-minute to the one-minute picker. When the five-minute
 * picker's out animation ends, it makes that picker INVISIBLE, attaches a
 * PickerSwitchReverseEndListener to the stored in animation and starts it on the minute picker.
 */
package com.telnovio.alarmclocknew;

import android.view.View;
import android.view.animation.Animation;

class PickerSwitchReverseListener implements Animation.AnimationListener {
    final AlarmEditFragment fragment;
    final Animation animation;

    PickerSwitchReverseListener(AlarmEditFragment fragment, Animation animation) {
        this.fragment = fragment;
        this.animation = animation;
    }

    @Override public void onAnimationStart(Animation animation) {
    }

    @Override public void onAnimationRepeat(Animation animation) {
    }

    @Override public void onAnimationEnd(Animation animation) {
        fragment.fiveMinuteStepPicker.setVisibility(View.INVISIBLE);
        this.animation.setAnimationListener(new PickerSwitchReverseEndListener(this));
        fragment.minutePicker.startAnimation(this.animation);
    }
}
