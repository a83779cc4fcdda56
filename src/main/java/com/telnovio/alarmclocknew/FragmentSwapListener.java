/*
 * Drives the page slide that SettingsActivity.slideToPage starts. When the slide begins, the top
 * container is cleared with an empty fragment. When it ends, the container is shown and, 100 ms
 * later, a FragmentSwapTask reads the fields kept here to install the fragment for targetPage.
 */
package com.telnovio.alarmclocknew;

import alarm.settings.BlankFragment;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;

class FragmentSwapListener implements Animation.AnimationListener {
    final int targetPage;
    final FragmentManager fragmentManager;
    final SettingsActivity activity;
    FragmentSwapListener(SettingsActivity activity, FragmentManager fragmentManager, int targetPage)
    {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.targetPage = targetPage;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragmentManager.beginTransaction()
                .replace(R.id.top_fragment_container, new BlankFragment(), "Empty")
                .commit();
    }
    @Override
    public void onAnimationEnd(Animation animation) {

        activity.fragmentContainer.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new FragmentSwapTask(FragmentSwapListener.this), 100L);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {}
}
