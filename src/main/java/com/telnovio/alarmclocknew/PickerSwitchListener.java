/*
 * First step of the switch from the one-minute to the five-minute picker. When the minute picker's
 * out animation ends, it makes that picker INVISIBLE, gives the stored in animation a
 * PickerSwitchEndListener and starts it on the five-minute picker.
 */
package com.telnovio.alarmclocknew;

import android.view.View;
import android.view.animation.Animation;

class PickerSwitchListener implements Animation.AnimationListener {
    final AlarmEditFragment fragment;
    final Animation animation;

    PickerSwitchListener(AlarmEditFragment fragment, Animation animation) {
        this.fragment = fragment;
        this.animation = animation;
    }

    @Override public void onAnimationStart(Animation animation) {
    }

    @Override public void onAnimationRepeat(Animation animation) {
    }

    @Override public void onAnimationEnd(Animation animation) {
        fragment.minutePicker.setVisibility(View.INVISIBLE);
        this.animation.setAnimationListener(new PickerSwitchEndListener(this));
        fragment.fiveMinuteStepPicker.startAnimation(this.animation);
    }
}
