/*
 * Runs on the UI thread after FragmentSwapListener's 100 ms delay and replaces the top container's
 * content with the settings fragment chosen by the listener's targetPage, each under its own tag.
 * The page-to-fragment mapping is the same as in SettingsActivity.swapFragment, so a page added in
 * one place needs the same case in the other.
 */
package com.telnovio.alarmclocknew;

import alarm.settings.LaunchTimeFragment;
import alarm.settings.SnoozeSettingsFragment;
import alarm.settings.SpeechSettingsFragment;
import alarm.settings.VibrateSettingsFragment;
import alarm.settings.VolumeFragment;

class FragmentSwapTask implements Runnable {
    private final FragmentSwapListener listener;

    FragmentSwapTask(FragmentSwapListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Page 24 is the only case that passes state: it reads the activity's optionFlag, last set
        // by onLanguageChecked, when this task runs rather than when the slide began. Any page
        // number not listed commits nothing and leaves the empty fragment in place.
        switch (listener.targetPage){
            case 11:
                listener.fragmentManager.beginTransaction().replace(R.id.top_fragment_container, new MathDifficultyFragment(),"MQSTAG").commit();
                break;
            case 12:
                listener.fragmentManager.beginTransaction().replace(R.id.top_fragment_container, new SnoozeSettingsFragment(),"SSTAG").commit();
                break;
            case 13:
                listener.fragmentManager.beginTransaction().replace(R.id.top_fragment_container, new VibrateSettingsFragment(),"VSTAG").commit();
                break;
            case 24:
                listener.fragmentManager.beginTransaction().replace(R.id.top_fragment_container, SpeechSettingsFragment.newInstance(listener.activity.optionFlag),"TATAG").commit();
                break;
            case 14:
                listener.fragmentManager.beginTransaction().replace(R.id.top_fragment_container, new VolumeFragment(),"IVSTAG").commit();
                break;
            case 15:
                listener.fragmentManager.beginTransaction().replace(R.id.top_fragment_container, new AutoDismissSettingsFragment(),"ADSTAG").commit();
                break;
            case 21:
                listener.fragmentManager.beginTransaction().replace(R.id.top_fragment_container, new LaunchTimeFragment(),"CIWUTAG").commit();
                break;
            default:
                break;
        }
    }
}
