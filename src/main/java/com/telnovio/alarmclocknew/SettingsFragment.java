/*
 * Runs the alarm app's settings screen. It inflates a day or night layout, binds checkboxes and
 * radio buttons to SharedPreferences keys, and writes those keys again on each click. Feature
 * options open either in a side panel, through the host activity's PageNavigator when the layout
 * has one, or in dialogs otherwise. Tones come from the system ringtone picker (type 1) or from a
 * list of audio files that RingtoneLoader builds after a read-permission check; the results arrive
 * through onActivityResult, onRingtonePicked and onPermissionResult. Lifecycle callbacks keep the
 * permission toggles, the TTS language flag and the subscription views in step with outside state.
 */
package com.telnovio.alarmclocknew;

import alarm.settings.LanguageNoticeDialogFragment;
import alarm.settings.LaunchTimeoutDialog;
import alarm.settings.TalkingSettingsDialog;
import alarm.settings.VibrateSettingsDialog;
import alarm.settings.VolumeDialogFragment;

import billing.BillingManager;

import analytics.implementation.AnalyticsConfig;

import tones.RingtoneSelectionListener;

import app.upgrade.UpgradeDialogFragment;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings screen fragment. It is its own TextToSpeech init listener for the language check, the
 * dismiss listener of the permission dialogs so it can reload real permission state, and the
 * listener of the audio-file chooser. With a side panel, the host activity is cast to
 * PageNavigator, and for the talking alarm also to LanguageListener, so it must implement both.
 */
public class SettingsFragment extends Fragment implements TextToSpeech.OnInitListener, PermissionDialogFragment.DismissListener, RingtoneSelectionListener
{
	/**
	 * String form of the system default ringtone URI, computed once when the class loads. It is
	 * the fallback for every alarmTone read and the value that reset and refreshToneTitle store.
	 */
	public static final String defaultToneUri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
	RelativeLayout silenceModeRow,batteryRow,overlayRow,standbyRow,premiumRow,autoDismissRow,timeFormatRow;
    Activity activity;
    ImageView arrowImage;
    LinearLayout alarmStreamRow,themeColorLayout;
    private AppCompatButton btnManageSubscription;
    RadioButton themeRadio1,themeRadio2,themeRadio3;
    ImageView colorCheck1,colorCheck2,colorCheck3,colorCheck4;
    BillingManager billingManager;
	/**
	 * toneTitles and toneUris are parallel arrays filled by queryAudioFiles: index i in each
	 * describes the same file. Both stay null until the first successful load.
	 */
	private TextSwitcher toneSwitcher; RadioButton defaultToneRadio,customToneRadio; private String[] toneTitles,toneUris;
	CheckBox volumeCheck,autoDismissCheck,vibrateCheck,silenceModeCheck,snoozeCheck,questionCheck,timeFormatCheck,alarmStreamCheck,premiumCheck,checkIWokeUpCheck,overlayCheck,standbyCheck,batteryCheck,talkingCheck ;
	RelativeLayout snoozeRow,volumeRow,questionRow,vibrateRow,speakingAlarmRow;
	ImageButton volumeButton,autoDismissButton,vibrateButton,snoozeButton,mathQuestionButton,checkIWokeUpButton,talkingAlarmButton;
	Button resetButton,testDriveButton;
	/**
	 * Starts true and is cleared in onCreateView when the inflated layout has no side_panel view.
	 * It decides, for every settings button, between side panel navigation and a dialog, and
	 * whether turning a feature off closes its panel.
	 */
	boolean useSidePanel = true;
    /**
     * Stays false until onInit finishes with a supported language, so a talking alarm click that
     * comes before TTS setup ends treats the language as unsupported.
     */
    boolean ttsLanguageSupported;
	TextToSpeech tts;
    AnalyticsConfig appComponent;
	PackageManager packageManager;
    private TextView premiumTitle,premiumSubtitle,tvSubscriptionInfo;
    private String userLabel;
    /**
     * Set in onStop and read in onResume to reconnect billing. Nothing clears it, so after the
     * first stop every resume starts a billing connection.
     */
    private boolean wasStopped;
    /**
     * Registered near the end of onCreateView; requestAudioPermission launches it. RingtoneLoader
     * is started only from click handlers, so the launcher already exists by then.
     */
    private ActivityResultLauncher<String> permissionLauncher;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// The activity and tracker are cached here because later code, including the permission
		// request posted from RingtoneLoader's worker thread, uses the activity field rather than
		// getActivity().
		super.onCreate(savedInstanceState);
		activity=getActivity();
		appComponent = ((MyAppClass)activity.getApplication()).getTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// prefs has to be set before anything else in this method, since the layout choice, the
		// click handlers and the initial checkbox states all read it.
		prefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Written on every view creation, whatever its earlier value.
		prefs.edit().putBoolean("isUserEnteredSettingsScreen",true).apply();
		// The night theme uses the settings layout and the day theme uses settings_white. Both
		// must hold the view ids looked up below, because most lookups are used without a null
		// check.
		if(AlarmUtils.isNightTheme(prefs))
        {
            rootView=getActivity().getLayoutInflater().inflate(R.layout.settings, container, false);
		}
		else
        {
            rootView=getActivity().getLayoutInflater().inflate(R.layout.settings_white, container, false);
		}
		packageManager = getActivity().getPackageManager();
		// A new engine is made for each view and shut down in onDestroyView. onInit is called back
		// later, so ttsLanguageSupported is false until then.
		tts=new TextToSpeech(activity, this);

		// A layout without a side_panel view switches every settings button to dialog mode.
		if(rootView.findViewById(R.id.side_panel)==null)
			useSidePanel=false;

		//============================================= setting the click listeners ==========
		OnClickListener clickHandler=new OnClickListener()
		{
			@Override
			public void onClick(View baseView) {
				// In night theme the clicked box is retinted after its state changes. The battery
				// box is left out; refreshSystemToggles replaces its state after the permission
				// dialog and tints it there.
				if(AlarmUtils.isNightTheme(prefs) && baseView.getId()!=R.id.permission_battery_check)
				{
					AlarmUtils.tintCheckBox((CheckBox) baseView,activity,prefs);
				}
				if(baseView.getId()==R.id.volume_check || baseView.getId()==R.id.volume_row)
				{
					// The value read back on the next line is the one just stored, because apply()
					// updates the in-memory preferences at once. For example, checking the box
					// stores true, and the settings button then fades in.
					prefs.edit().putBoolean("com.fux.alarmclock.volumeIncreaseGradually",volumeCheck.isChecked()).apply();
					if(prefs.getBoolean("com.fux.alarmclock.volumeIncreaseGradually",false))
                    {
						// Fades the settings button in over 300 ms. The off branch hides it with
						// INVISIBLE, not GONE, so the row keeps its layout width.
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(300);
						volumeButton.setAnimation(animation);
						volumeButton.setVisibility(View.VISIBLE);
					}
					else
                    {
						AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(300);
						volumeButton.setAnimation(animation);
						volumeButton.setVisibility(View.INVISIBLE);
						// close the panel if open
						if(useSidePanel && getFragmentManager().findFragmentByTag("IVSTAG")!=null)
                        {
							((PageNavigator) getActivity()).navigateTo(19); // id for the panel
							// -1 matches no case in highlightSettingRow, so the call only clears
							// every row highlight after the feature's panel is closed. The ids
							// passed to navigateTo when closing differ from the ids used to open a
							// panel.
							highlightSettingRow(-1);
						}
					}
				}
				else if(baseView.getId()==R.id.auto_dismiss_check)
                {
					prefs.edit().putBoolean("com.fux.alarmclock.autoSnoozeDismiss", autoDismissCheck.isChecked()).apply();
					// Set to true on every click, in either direction.
					prefs.edit().putBoolean("isUserSelectedAutoDismiss",true).apply();
					if(prefs.getBoolean("com.fux.alarmclock.autoSnoozeDismiss",false))
                    {
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(300);
						autoDismissButton.setAnimation(animation);
						autoDismissButton.setVisibility(View.VISIBLE);
					}
					else
                    {
						AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(300);
						autoDismissButton.setAnimation(animation);
						autoDismissButton.setVisibility(View.INVISIBLE);
						// close the panel if open
						if(useSidePanel && getFragmentManager().findFragmentByTag("ADSTAG")!=null)
                        {
							((PageNavigator) getActivity()).navigateTo(20); // id for the panel
							highlightSettingRow(-1);
						}
					}
				}
				else if(baseView.getId()==R.id.vibrate_check)
                {
					prefs.edit().putBoolean("com.fux.alarmclock.vibrate", vibrateCheck.isChecked()).apply();
					if(prefs.getBoolean("com.fux.alarmclock.vibrate",false))
                    {
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(300);
						vibrateButton.setAnimation(animation);
						vibrateButton.setVisibility(View.VISIBLE);
					}
					else
                    {
						AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(300);
						vibrateButton.setAnimation(animation);
						vibrateButton.setVisibility(View.INVISIBLE);
						// close the panel if open
						if(useSidePanel && getFragmentManager().findFragmentByTag("VSTAG")!=null)
                        {
							((PageNavigator) getActivity()).navigateTo(18); // id for the panel
							highlightSettingRow(-1);
						}
					}
				}
				else if(baseView.getId()==R.id.silence_mode_check)
                {
					// The preference is stored before the permission check, so unchecking always
					// takes effect. On Android 10 and later, checking the box without notification
					// policy access shows the themed dialog, and the box stays checked.
					prefs.edit().putBoolean("com.fux.alarmclock.workOnSilenceMode", silenceModeCheck.isChecked()).apply();
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
						NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
						boolean permissionCheck = notificationManager.isNotificationPolicyAccessGranted();

						if(!permissionCheck && (silenceModeCheck.isChecked())) {
							AlarmUtils.showThemedDialog(prefs, activity);
						}
					}
				}
				else if(baseView.getId()==R.id.permission_overlay_check)
                {
					// The permission boxes write no preference. Each opens the permission dialog,
					// passing 2 for the overlay box, 1 for battery and 3 for standby, together
					// with !isChecked(), which is the box's state before this click. When the
					// dialog closes, onDismissed resets the box from real system state.
					PermissionDialogFragment dialog=PermissionDialogFragment.newInstance(!overlayCheck.isChecked(),2);
					dialog.setDismissListener(SettingsFragment.this);
					dialog.show(getChildFragmentManager(), "instructions_dialog_tag");
				}
				else if(baseView.getId()==R.id.permission_battery_check)
                {
					PermissionDialogFragment dialog=PermissionDialogFragment.newInstance(!batteryCheck.isChecked(),1);
					dialog.setDismissListener(SettingsFragment.this);
					// The battery and standby dialogs are added with commitAllowingStateLoss, so
					// they still open after state has been saved; the overlay dialog uses show().
					// All three share one tag.
					getChildFragmentManager().beginTransaction().add(dialog, "instructions_dialog_tag").commitAllowingStateLoss();
				}
				else if(baseView.getId()==R.id.permission_stand_by_check)
                {
					PermissionDialogFragment dialog=PermissionDialogFragment.newInstance(!standbyCheck.isChecked(),3);
					dialog.setDismissListener(SettingsFragment.this);
					getChildFragmentManager().beginTransaction().add(dialog, "instructions_dialog_tag").commitAllowingStateLoss();
				}
				else if(baseView.getId()==R.id.snooze_check)
                {
					prefs.edit().putBoolean("com.fux.alarmclock.snooze", snoozeCheck.isChecked()).apply();
					if(prefs.getBoolean("com.fux.alarmclock.snooze",false))
                    {
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(300);
						snoozeButton.setAnimation(animation);
						snoozeButton.setVisibility(View.VISIBLE);
					}
					else
                    {
						AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(300);
						snoozeButton.setAnimation(animation);
						snoozeButton.setVisibility(View.INVISIBLE);
						// close the panel if open
						if(useSidePanel && getFragmentManager().findFragmentByTag("SSTAG")!=null)
                        {
							((PageNavigator) getActivity()).navigateTo(17); // id for the panel
							highlightSettingRow(-1);
						}
					}
				}
				else if(baseView.getId()==R.id.dismiss_by_check_check)
                {
					prefs.edit().putBoolean("com.fux.alarmclock.questionToDismissAlert", questionCheck.isChecked()).apply();
					if(prefs.getBoolean("com.fux.alarmclock.questionToDismissAlert",false))
                    {
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(300);
						mathQuestionButton.setAnimation(animation);
						mathQuestionButton.setVisibility(View.VISIBLE);
					}
					else
                    {
						AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(300);
						mathQuestionButton.setAnimation(animation);
						mathQuestionButton.setVisibility(View.INVISIBLE);
						// close the panel if open
						if(useSidePanel && getFragmentManager().findFragmentByTag("MQSTAG")!=null)
                        {
							((PageNavigator) getActivity()).navigateTo(16); // id for the panel
							highlightSettingRow(-1);
						}
					}
				}
				else if(baseView.getId()==R.id.times_format_check)
                {
					// Checked stores 2 and unchecked stores 1. The initial binding checks the box
					// exactly when the stored value is 2.
					if(timeFormatCheck.isChecked())
                    {
						prefs.edit().putInt("com.fux.alarmclock.timeFormat", 2).apply();
					}
					else
                    {
						prefs.edit().putInt("com.fux.alarmclock.timeFormat", 1).apply();
					}
				}
				else if(baseView.getId()==R.id.alarm_stream_check)
                {
					// The mapping is reversed here: checked stores 1 and unchecked stores 2. Since
					// the read default is 2, the box starts unchecked when the key is absent.
					if(alarmStreamCheck.isChecked())
                    {
						prefs.edit().putInt("com.fux.alarmclock.alarmStream", 1).apply();
					}
					else
                    {
						prefs.edit().putInt("com.fux.alarmclock.alarmStream", 2).apply();
					}
				}
				else if(baseView.getId()==R.id.pro_features_check) // If premium is checked
                {
					// Without a subscription, the first tap checks the box and opens the upgrade
					// dialog, and a later tap that unchecks it is undone at once, so the box stays
					// checked. With an active subscription the taps only change the box.
					if (premiumCheck.isChecked())
                    {
						if (AlarmUtils.isSubscriptionExpiredOrNone(prefs)) {
							showUpgradeDialog();
						}
					}
					else
                    {
						if (AlarmUtils.isSubscriptionExpiredOrNone(prefs)) {
							premiumCheck.setChecked(true);
						}
					}
				}
				else if(baseView.getId()==R.id.check_i_woke_up_check)
                {
					// Same on/off pattern as the other feature boxes: store the value, then fade
					// the settings button in or out. Turning it off also closes the open panel
					// tagged CIWUTAG.
					prefs.edit().putBoolean("com.fux.alarmclock.checkIWokeUp", checkIWokeUpCheck.isChecked()).apply();
					if(prefs.getBoolean("com.fux.alarmclock.checkIWokeUp",false))
                    {
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(300);
						checkIWokeUpButton.setAnimation(animation);
						checkIWokeUpButton.setVisibility(View.VISIBLE);
					}
					else
                    {
						AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(300);
						checkIWokeUpButton.setAnimation(animation);
						checkIWokeUpButton.setVisibility(View.INVISIBLE);
						// close the panel if open
						if(useSidePanel && getFragmentManager().findFragmentByTag("CIWUTAG")!=null)
                        {
							((PageNavigator) getActivity()).navigateTo(22); // id for the panel
							highlightSettingRow(-1);
						}
					}
				}
				else if(baseView.getId() == R.id.talking_alarm_check)
                {
					// When the talking alarm is turned on, the language notice is shown if the
					// preference has not been set to false and the TTS check has not reported
					// support. Before onInit finishes, the flag is still false, so the notice can
					// appear even for a supported language.
					prefs.edit().putBoolean("com.fux.alarmclock.talkingAlarm", talkingCheck.isChecked()).apply();
					if(prefs.getBoolean("com.fux.alarmclock.talkingAlarm",false))
                    {
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(300);
						talkingAlarmButton.setAnimation(animation);
						talkingAlarmButton.setVisibility(View.VISIBLE);

						// Show language support message if needed
						boolean shouldShowLanguageMessage = prefs.getBoolean("com.fux.alarmclock.shouldShowedLanguageSupportMessage", true);
						if(shouldShowLanguageMessage && !ttsLanguageSupported)
                        {
                            // Uses the platform FragmentManager from the activity, like the
                            // dialog-mode settings buttons, not the support manager used for the
                            // permission dialogs.
                            android.app.FragmentManager f = activity.getFragmentManager();
                            LanguageNoticeDialogFragment dialog = new LanguageNoticeDialogFragment();
                            dialog.show(f, "languageNotSupported");
						}
					}
					else
                    {
						AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(300);
						talkingAlarmButton.setAnimation(animation);
						talkingAlarmButton.setVisibility(View.INVISIBLE);
						// close the panel if open
						if(useSidePanel && getFragmentManager().findFragmentByTag("TATAG")!=null)
                        {
							((PageNavigator) getActivity()).navigateTo(23); // id for the panel
							highlightSettingRow(-1);
						}
					}
				}
			}
		};

		// side panel handlers
		mathQuestionButton=rootView.findViewById(R.id.math_question_settings_button);
		// Each settings button works the same way. With a side panel it highlights its row and
		// asks the activity to show panel item N, where N is both the highlight id and the
		// navigation id. Without one it shows that feature's dialog in the activity's platform
		// FragmentManager.
		if(useSidePanel)
			mathQuestionButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					highlightSettingRow(11); // this is also the id of the item for the side panel
					((PageNavigator)getActivity()).navigateTo(11);
				}
			});
		else
			mathQuestionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					android.app.FragmentManager f=getActivity().getFragmentManager();
					MathDifficultyDialog dialog=new MathDifficultyDialog();
					dialog.show(f,"Math question settings");
				}
			});

		snoozeButton=rootView.findViewById(R.id.snooze_settings_button);
		if(useSidePanel)
			snoozeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					highlightSettingRow(12); // this is also the id of the item for the side panel
					((PageNavigator)getActivity()).navigateTo(12);
				}
			});
		else
			snoozeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					android.app.FragmentManager f=getActivity().getFragmentManager();
					SnoozeSettingsDialog dialog=new SnoozeSettingsDialog();
					dialog.show(f,"Snooze settings");
				}
			});

		vibrateButton=rootView.findViewById(R.id.vibrate_settings_button);
		if(useSidePanel)
			vibrateButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					highlightSettingRow(13); // this is also the id of the item for the side panel
					((PageNavigator)getActivity()).navigateTo(13);
				}
			});
		else
			vibrateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					android.app.FragmentManager f=getActivity().getFragmentManager();
					VibrateSettingsDialog dialog=new VibrateSettingsDialog();
					dialog.show(f,"Vibrate settings");
				}
			});

		volumeButton=rootView.findViewById(R.id.volume_settings_button);
		if(useSidePanel)
			volumeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					highlightSettingRow(14); // this is also the id of the item for the side panel
					((PageNavigator)getActivity()).navigateTo(14);
				}
			});
		else
			volumeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					android.app.FragmentManager f=getActivity().getFragmentManager();
					VolumeDialogFragment dialog=new VolumeDialogFragment();
					dialog.show(f,"Volume increase settings");
				}
			});

		autoDismissButton =rootView.findViewById(R.id.auto_dismiss_settings_button);
		if(useSidePanel)
			autoDismissButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					highlightSettingRow(15); // this is also the id of the item for the side panel
					((PageNavigator)getActivity()).navigateTo(15);
				}
			});
		else
			autoDismissButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					android.app.FragmentManager f=getActivity().getFragmentManager();
					AutoDismissDialogFragment dialog=new AutoDismissDialogFragment();
					dialog.show(f,"Auto snooze dismiss");
				}
			});

		checkIWokeUpButton =rootView.findViewById(R.id.check_i_woke_up_settings_button);
		if(useSidePanel)
			checkIWokeUpButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					highlightSettingRow(21); // this is also the id of the item for the side panel
					((PageNavigator)getActivity()).navigateTo(21);
				}
			});
		else
            checkIWokeUpButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					android.app.FragmentManager f = getActivity().getFragmentManager();
                    LaunchTimeoutDialog dialog = new LaunchTimeoutDialog();
                    dialog.show(f,"Check i woke up");
				}
			});

		talkingAlarmButton=rootView.findViewById(R.id.speaking_alarm_settings_button);
		if(useSidePanel)
            talkingAlarmButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Before navigating, the activity is told whether the TTS language is
					// supported, so the panel can show it. This needs the host to implement
					// LanguageListener as well as PageNavigator.
					highlightSettingRow(24); // this is also the id of the item for the side panel
					((SettingsFragment.LanguageListener) getActivity()).onLanguageChecked(ttsLanguageSupported);
					((PageNavigator)getActivity()).navigateTo(24);
				}
			});
		else
            talkingAlarmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					android.app.FragmentManager f = getActivity().getFragmentManager();
                    // In dialog mode the same flag goes into the dialog through newInstance.
                    TalkingSettingsDialog dialog = TalkingSettingsDialog.newInstance(ttsLanguageSupported);
                    dialog.show(f,"Talking alarm");
				}
			});

		// For the app language code "ar", the talking alarm subtitle is aligned right.
		TextView arabicSpeakingLS=rootView.findViewById(R.id.talking_alarm_subtitle_value);
		// fix the gravity for arabic language
		if(MyAppClass.languageCode.equals("ar"))
			arabicSpeakingLS.setGravity(Gravity.RIGHT);

		// The switcher must be looked up before refreshToneTitle below, which writes into it.
		toneSwitcher =rootView.findViewById(R.id.tone_switcher);

		defaultToneRadio=(RadioButton) rootView.findViewById(R.id.default_tone_radio);
		customToneRadio=(RadioButton) rootView.findViewById(R.id.custom_tone_radio);

		// Stored type 2 shows the saved title directly, or an empty string when there is none. Any
		// other value, including an absent key that reads as TYPE_RINGTONE (1), resolves the title
		// from the stored URI.
		if(prefs.getInt("com.fux.alarmclock.alarmToneType",RingtoneManager.TYPE_RINGTONE) == 2)
        {
			customToneRadio.setChecked(true);
			toneSwitcher.setText(prefs.getString("com.fux.alarmclock.alarmToneTitle", ""));
		}
		else {
			defaultToneRadio.setChecked(true);
			refreshToneTitle();
		}

		defaultToneRadio.setOnClickListener(toneTypeClickListener);
		customToneRadio.setOnClickListener(toneTypeClickListener);

		// toneType mirrors the stored type from here on; updateToneRadios checks the radio that
		// matches it.
		toneType=prefs.getInt("com.fux.alarmclock.alarmToneType",RingtoneManager.TYPE_RINGTONE);
        updateToneRadios();

		RelativeLayout tone=rootView.findViewById(R.id.tone_row);
		// Tapping the tone row reopens the chooser for the current type without changing the type.
		// Type 1 starts the system ringtone picker with request code 1, which onActivityResult
		// handles.
		tone.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View baseView)
            {
				if(toneType == RingtoneManager.TYPE_RINGTONE)
                {
					Intent intent=new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					startActivityForResult(intent, 1);
				}
				else if(toneType == 2)
                {
					// no need to show load again if already loaded
					if(customToneRadio != null && toneUris != null)
                    {
						showRingtoneChooser();
					}
					else // need to load
                    {
						pendingToneChooser = true;
						new RingtoneLoader().execute();
					}
				}
			}});

		// These lookups come after clickHandler is built; that works because the handler reads the
		// fields only when a click happens.
		volumeCheck =rootView.findViewById(R.id.volume_check);
		autoDismissCheck =rootView.findViewById(R.id.auto_dismiss_check);
		vibrateCheck=rootView.findViewById(R.id.vibrate_check);
		silenceModeCheck=rootView.findViewById(R.id.silence_mode_check);
		overlayCheck =rootView.findViewById(R.id.permission_overlay_check);
		standbyCheck=rootView.findViewById(R.id.permission_stand_by_check);
		batteryCheck=rootView.findViewById(R.id.permission_battery_check);
		snoozeCheck=rootView.findViewById(R.id.snooze_check);
		questionCheck=rootView.findViewById(R.id.dismiss_by_check_check);
		timeFormatCheck=rootView.findViewById(R.id.times_format_check);
		alarmStreamCheck=rootView.findViewById(R.id.alarm_stream_check);
		premiumCheck =rootView.findViewById(R.id.pro_features_check);
		checkIWokeUpCheck=rootView.findViewById(R.id.check_i_woke_up_check);
		talkingCheck=rootView.findViewById(R.id.talking_alarm_check);

		// TalkBack support - set contentDescriptions
		volumeCheck.setContentDescription(volumeCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		autoDismissCheck.setContentDescription(autoDismissCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		vibrateCheck.setContentDescription(vibrateCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		silenceModeCheck.setContentDescription(silenceModeCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		overlayCheck.setContentDescription(overlayCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		standbyCheck.setContentDescription(standbyCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		batteryCheck.setContentDescription(batteryCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		snoozeCheck.setContentDescription(snoozeCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		questionCheck.setContentDescription(questionCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		timeFormatCheck.setContentDescription(timeFormatCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		alarmStreamCheck.setContentDescription(alarmStreamCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		premiumCheck.setContentDescription(premiumCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));
		talkingCheck.setContentDescription(talkingCheck.isChecked() ? getString(R.string.tts_cb_on) : getString(R.string.tts_cb_off));

		questionRow=rootView.findViewById(R.id.dismiss_by_q_row);
		snoozeRow=rootView.findViewById(R.id.snooze_row);
		vibrateRow=rootView.findViewById(R.id.vibrate_row);
		silenceModeRow=rootView.findViewById(R.id.silence_mode_row);
		batteryRow=rootView.findViewById(R.id.battery_row);
		overlayRow=rootView.findViewById(R.id.overlay_row);
		standbyRow=rootView.findViewById(R.id.stand_by_row);
		premiumRow=rootView.findViewById(R.id.pro_features_row);
		volumeRow=rootView.findViewById(R.id.volume_row);
		autoDismissRow=rootView.findViewById(R.id.auto_dismiss_row);
		timeFormatRow=rootView.findViewById(R.id.times_format_row);
		alarmStreamRow=rootView.findViewById(R.id.alarm_stream_row);
		themeColorLayout=rootView.findViewById(R.id.setting_theme_color);
		// An absent key reads as "---", so this branch runs only when the stored string equals the
		// one compared here.
		if(prefs.getString("versionOfTheUSer","---").equals("App check user is awake"))
        {
			themeColorLayout.setVisibility(View.VISIBLE);
			((LinearLayout) rootView.findViewById(R.id.setting_theme_color1)).setVisibility(View.VISIBLE);
		}
		speakingAlarmRow=rootView.findViewById(R.id.talking_alarm_row);

		// Row clicks call performClick on their checkbox, which toggles it and runs clickHandler
		// with the checkbox as the view. That keeps the CheckBox cast at the top of the handler
		// valid.
		volumeCheck.setOnClickListener(clickHandler);
		volumeRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View baseView)
            {
				volumeCheck.performClick();
			}});

		autoDismissCheck.setOnClickListener(clickHandler);
		autoDismissRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View baseView)
            {
				autoDismissCheck.performClick();
			}});

		vibrateCheck.setOnClickListener(clickHandler);
		vibrateRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View baseView)
            {
				vibrateCheck.performClick();
			}});

		silenceModeCheck.setOnClickListener(clickHandler);
		silenceModeRow.setOnClickListener(v -> onSilenceModeRowClick(v));

		overlayCheck.setOnClickListener(clickHandler);
		batteryCheck.setOnClickListener(clickHandler);
		standbyCheck.setOnClickListener(clickHandler);

		batteryRow.setOnClickListener(v -> onBatteryRowClick(v));
		overlayRow.setOnClickListener(v -> onOverlayRowClick(v));
		standbyRow.setOnClickListener(v -> onStandbyRowClick(v));
		premiumRow.setOnClickListener(v -> onPremiumRowClick(v));

		snoozeCheck.setOnClickListener(clickHandler);
		snoozeRow.setOnClickListener(v -> onSnoozeRowClick(v));

		questionCheck.setOnClickListener(clickHandler);
		questionRow.setOnClickListener(v -> onQuestionRowClick(v));

		timeFormatCheck.setOnClickListener(clickHandler);
		// The time format row may be missing from a layout, so its click forwarding is set only
		// when it was found.
		if (timeFormatRow != null) {
			timeFormatRow.setOnClickListener(v -> onTimeFormatRowClick(v));
		}

		alarmStreamCheck.setOnClickListener(clickHandler);
		premiumCheck.setOnClickListener(clickHandler);
		alarmStreamRow.setOnClickListener(v -> onAlarmStreamRowClick(v));

		// These two boxes get no row forwarding here, so only a tap on the box itself changes
		// them.
		checkIWokeUpCheck.setOnClickListener(clickHandler);

		talkingCheck.setOnClickListener(clickHandler);

		// Shown only for this exact stored string; with the key absent it reads "---" and the row
		// is left as laid out.
		if(prefs.getString("versionOfTheUSer","---").equals("speaking_alarm"))
        {
			speakingAlarmRow.setVisibility(View.VISIBLE);

			LinearLayout talkingLayout=rootView.findViewById(R.id.talking_shadow_layout);
			talkingLayout.setVisibility(View.VISIBLE);
		}

		// Initial states come from the preferences. setChecked does not fire OnClickListener, so
		// binding here writes nothing back.
		volumeCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.volumeIncreaseGradually",false));

		if(prefs.getBoolean("com.fux.alarmclock.volumeIncreaseGradually",false))
        {
			volumeButton.setVisibility(View.VISIBLE);
		}
		else
        {
			volumeButton.setVisibility(View.INVISIBLE);
		}

		autoDismissCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.autoSnoozeDismiss",false));

		if (autoDismissCheck.isChecked()){
			autoDismissButton.setVisibility(View.VISIBLE);
		}
		else
        {
			autoDismissButton.setVisibility(View.INVISIBLE);
		}


		vibrateCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.vibrate",false));

		if (prefs.getBoolean("com.fux.alarmclock.vibrate",false))
        {
			vibrateButton.setVisibility(View.VISIBLE);
		}
		else
        {
			vibrateButton.setVisibility(View.INVISIBLE);
		}

		// The default for a missing key is MyAppClass.workOnSilenceMode, the same value a reset
		// stores.
		silenceModeCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.workOnSilenceMode",MyAppClass.workOnSilenceMode));

		snoozeCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.snooze",false));

		if (prefs.getBoolean("com.fux.alarmclock.snooze",false))
        {
			snoozeButton.setVisibility(View.VISIBLE);
		}
		else
        {
			snoozeButton.setVisibility(View.INVISIBLE);
		}

		// checked while a subscription is active
		premiumCheck.setChecked(!AlarmUtils.isSubscriptionExpiredOrNone(prefs));

		// When no format is stored, the default comes from AlarmUtils.getTimeFormatCode, and the
		// box is checked only if that code is 2.
		timeFormatCheck.setChecked(prefs.getInt("com.fux.alarmclock.timeFormat",AlarmUtils.getTimeFormatCode(getActivity()))==2);
		alarmStreamCheck.setChecked(prefs.getInt("com.fux.alarmclock.alarmStream",2)==1);
		questionCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.questionToDismissAlert", false));

		if (prefs.getBoolean("com.fux.alarmclock.questionToDismissAlert",false))
        {
			mathQuestionButton.setVisibility(View.VISIBLE);
		}
		else
        {
			mathQuestionButton.setVisibility(View.INVISIBLE);
		}

		// The tone radios are set again from the stored type: 1 checks the default radio and any
		// other value checks the custom radio.
		if(prefs.getInt("com.fux.alarmclock.alarmToneType", RingtoneManager.TYPE_RINGTONE) == 1)
        {
			defaultToneRadio.setChecked(true);
		} else
        {
			customToneRadio.setChecked(true);
		}

		checkIWokeUpCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.checkIWokeUp", false));

		if (prefs.getBoolean("com.fux.alarmclock.checkIWokeUp",false))
        {
			checkIWokeUpButton.setVisibility(View.VISIBLE);
		}
		else
        {
			checkIWokeUpButton.setVisibility(View.INVISIBLE);
		}

		talkingCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.talkingAlarm", false));

		if (prefs.getBoolean("com.fux.alarmclock.talkingAlarm",false))
        {
			talkingAlarmButton.setVisibility(View.VISIBLE);
		}
		else
        {
			talkingAlarmButton.setVisibility(View.INVISIBLE);
		}

		// ==========setting up the themes radio buttons ===================
		themeRadio1=rootView.findViewById(R.id.theme_radio_1);
		themeRadio2=rootView.findViewById(R.id.theme_radio_2);
		themeRadio3 = rootView.findViewById(R.id.theme_radio_3);

		// The third theme radio is always hidden, but it still gets the change listener below.
		themeRadio3.setVisibility(View.GONE);

		// These radios are checked before the listener is registered further down, so this initial
		// check starts no restart.
		if(getResources().getBoolean(R.bool.lastVersionOfLP) == true)
        {
			themeRadio1.setVisibility(View.GONE);
			themeRadio2.setVisibility(View.GONE);
		}
		else if(AlarmUtils.isNightTheme(prefs))
            themeRadio2.setChecked(true);
		else
            themeRadio1.setChecked(true);

		// Checking a radio restarts SettingsActivity in a new, cleared task so the layout is
		// inflated again with the stored theme. Radio 1 stores themeColor 1 and radio 2 stores 6.
		// Both clear AlarmUtils.enabled. The radio being unchecked in the same switch restarts
		// nothing, so one switch restarts once.
		CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
				// Both theme radios also store theme 2. The hidden third radio writes nothing, yet
				// its checked event still reaches the restart below.
				if(button.getId()==themeRadio1.getId() && isChecked)
                {
					prefs.edit().putInt("com.fux.alarmclock.theme",2).apply();
					AlarmUtils.enabled = false;
					prefs.edit().putInt("com.fux.alarmclock.themeColor", 1).apply(); // default color light

				}
				else if(themeRadio2 != null && button.getId()==themeRadio2.getId() && isChecked)
                {
					prefs.edit().putInt("com.fux.alarmclock.theme",2).apply();
					prefs.edit().putInt("com.fux.alarmclock.themeColor", 6).apply(); // default color

					AlarmUtils.enabled = false;
				}
				// In a switch between radios, the unchecked one fires too and returns here, so one
				// user action restarts the activity once.
				if(!isChecked)
					return;
				Intent i = new Intent(getActivity(),SettingsActivity.class);
				// NEW_TASK with CLEAR_TASK removes the current task's activities and starts
				// SettingsActivity as the only one in a new task. This listener does not call
				// finish() first, unlike the color listener.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		};


		// register the listener
		themeRadio1.setOnCheckedChangeListener(listener);
		if(themeRadio2 != null)
			themeRadio2.setOnCheckedChangeListener(listener);
		themeRadio3.setOnCheckedChangeListener(listener);

		//======================== reset button listener ================================================================
		resetButton=rootView.findViewById(R.id.reset_button);
		resetButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View baseView)
            {
				// The reset only runs after the themed confirmation dialog; its negative button
				// just dismisses the dialog.
				confirmReset();
			}});

		//======================== test drive button listener ================================================================
		testDriveButton=rootView.findViewById(R.id.test_drive_button);

		// The test drive button is hidden here, but its listener is still set.
		testDriveButton.setVisibility(View.GONE);

		testDriveButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View baseView) {
				AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				boolean silenceMode = prefs.getBoolean("com.fux.alarmclock.workOnSilenceMode", true);
				// The test alarm starts unless the ringer is silent and the silence-mode
				// preference is false. This read defaults to true, so a missing key lets it run.
				// id -1 with isTestDrive true is what AlarmNotificationActivity receives.
				if(audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT || silenceMode)
                {
					Intent intent = new Intent(getActivity(), AlarmNotificationActivity.class);
					intent.putExtra("id", -1);
					intent.putExtra("isTestDrive", true);
					getActivity().startActivity(intent);
				}
			}
		});

		// The arrow is turned 180 degrees for the language codes he, iw and ar. The layout
		// direction set just below lasts only until onStart, which sets it again from the language
		// code on every start.
		arrowImage = rootView.findViewById(R.id.arrow);
		// fix arrow for arabic, hebrew
		if(MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar") )
			arrowImage.setRotation(180);

		// keep the layout left-to-right for RTL locales when there is no side panel
		if(!useSidePanel && AlarmUtils.isRtlUserLocale())
			rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		//=================== color selection
		colorCheck1=rootView.findViewById(R.id.color_check_1);
		// The four color radios map to themeColor 1 to 4 in the day theme and 5 to 8 in the night
		// theme; themeColorClickListener writes these values.
		colorCheck2=rootView.findViewById(R.id.color_check_2);
		colorCheck3=rootView.findViewById(R.id.color_check_3);
		colorCheck4=rootView.findViewById(R.id.color_check_4);
		colorRadio1=rootView.findViewById(R.id.radio_color_1);
		colorRadio2=rootView.findViewById(R.id.radio_color_2);
		colorRadio3=rootView.findViewById(R.id.radio_color_3);
		colorRadio4=rootView.findViewById(R.id.radio_color_4);

		colorRadio1.setOnClickListener(themeColorClickListener);
		colorRadio2.setOnClickListener(themeColorClickListener);
		colorRadio3.setOnClickListener(themeColorClickListener);
		colorRadio4.setOnClickListener(themeColorClickListener);
		colorCheck1.setVisibility(View.GONE);
		colorCheck2.setVisibility(View.GONE);
		colorCheck3.setVisibility(View.GONE);
		colorCheck4.setVisibility(View.GONE);
		// The default 6 marks the second check. Values 1 to 4 also tint the arrow and the test
		// drive button; 5 to 8 only show the check; any other value shows no check.
		switch(prefs.getInt("com.fux.alarmclock.themeColor",6))
        {
			case 1:
				colorCheck1.setVisibility(View.VISIBLE);
				arrowImage.setColorFilter(ContextCompat.getColor(activity,R.color.purple_color));
				ViewCompat.setBackgroundTintList(testDriveButton,ContextCompat.getColorStateList(activity,R.color.purple_color));
				break;
			case 2:
				colorCheck2.setVisibility(View.VISIBLE);
				arrowImage.setColorFilter(ContextCompat.getColor(activity,R.color.theme_2));
				ViewCompat.setBackgroundTintList(testDriveButton,ContextCompat.getColorStateList(activity,R.color.theme_2));
				break;
			case 3:
				colorCheck3.setVisibility(View.VISIBLE);
				arrowImage.setColorFilter(ContextCompat.getColor(activity,R.color.theme_3));
				ViewCompat.setBackgroundTintList(testDriveButton,ContextCompat.getColorStateList(activity,R.color.theme_3));
				break;
			case 4:
				colorCheck4.setVisibility(View.VISIBLE);
				arrowImage.setColorFilter(ContextCompat.getColor(activity,R.color.theme_4));
				ViewCompat.setBackgroundTintList(testDriveButton,ContextCompat.getColorStateList(activity,R.color.theme_4));
				break;
			case 5:
				colorCheck1.setVisibility(View.VISIBLE);
				break;
			case 6:
				colorCheck2.setVisibility(View.VISIBLE);
				break;
			case 7:
				colorCheck3.setVisibility(View.VISIBLE);
				break;
			case 8:
				colorCheck4.setVisibility(View.VISIBLE);
				break;
		}

        //==================================== initialize Billing Manager ====================================
        billingManager = new BillingManager(activity.getApplicationContext());
        // A new billing manager is made for each view. The premium title, subtitle, info text and
        // button looked up below are filled by showPremiumUpsell or bindSubscriptionUi.
        premiumTitle=rootView.findViewById(R.id.pro_features_title);
        premiumSubtitle=rootView.findViewById(R.id.pro_features_subtitle);
        tvSubscriptionInfo=rootView.findViewById(R.id.pro_features_subscription_info);
        btnManageSubscription=rootView.findViewById(R.id.btn_manage_subscription);

        if(AlarmUtils.isNightTheme(prefs))
        {
            // In night theme the manage button takes the accent as its text color and the theme
            // text color as its tint; in the day theme only the tint changes.
            btnManageSubscription.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), AlarmUtils.getThemeAccent(prefs)));
            ViewCompat.setBackgroundTintList(btnManageSubscription,ContextCompat.getColorStateList(activity.getApplicationContext(), AlarmUtils.getTextColorForTheme(prefs)));
        }
        else{
            ViewCompat.setBackgroundTintList(btnManageSubscription,ContextCompat.getColorStateList(activity.getApplicationContext(), AlarmUtils.getTitleColor(prefs)));
        }

        // Must run before bindSubscriptionUi, which formats the subtitle with userLabel.
        loadUserLabel(); // sets userLabel
        // To load the premium status and upsell text
        if (AlarmUtils.isSubscriptionExpiredOrNone(prefs))
        {
            // The choice at this point is made from stored preferences only. The billing state is
            // checked later, through onResume after a stop, and can replace these views through
            // onPremiumChanged.
            showPremiumUpsell();
        }
        else
        {
            bindSubscriptionUi();
        }

		TextView themeColorSubtitle = rootView.findViewById(R.id.theme_color_subtitle);
		TextView themeColorTitle = rootView.findViewById(R.id.theme_color_title);
		TextView themeTitle = rootView.findViewById(R.id.theme_type_title);
		TextView themeSubtitle = rootView.findViewById(R.id.theme_type_subtitle);
		TextView premiumOverview = rootView.findViewById(R.id.pro_features_overview);
		View colorTitleLine = rootView.findViewById(R.id.color_title_divider);
		View colorSubtitleLine = rootView.findViewById(R.id.color_subtitle_divider);
		View overView_line = rootView.findViewById(R.id.overview_line);
		View themeSubtitle_line = rootView.findViewById(R.id.theme_subtitle_divider);
		// Colors 5, 7 and 8 replace this divider color. It is applied only in night theme, so day
		// themes keep the dividers as laid out.
		int dividerBgColor = R.color.settings_divider_color_default;
		// Colors the theme titles and the premium overview by themeColor. A value outside 1 to 8
		// leaves them as laid out.
		switch(prefs.getInt("com.fux.alarmclock.themeColor",6))
		{
			case 1:
				themeColorSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.purple_color));
				themeColorTitle.setTextColor(ContextCompat.getColor(activity,R.color.purple_color));
				themeTitle.setTextColor(ContextCompat.getColor(activity,R.color.purple_color));
				themeSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.purple_color));
				premiumOverview.setTextColor(ContextCompat.getColor(activity,R.color.purple_color));
				break;
            case 2:
                themeColorSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_2));
                themeColorTitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_2));
                themeTitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_2));
                themeSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_2));
                premiumOverview.setTextColor(ContextCompat.getColor(activity,R.color.theme_2));
                break;
            case 3:
                themeColorSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_3));
                themeColorTitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_3));
                themeTitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_3));
                themeSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_3));
                premiumOverview.setTextColor(ContextCompat.getColor(activity,R.color.theme_3));
                break;
            case 4:
                themeColorSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_4));
                themeColorTitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_4));
                themeTitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_4));
                themeSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.theme_4));
                premiumOverview.setTextColor(ContextCompat.getColor(activity,R.color.theme_4));
                break;
			case 5:
                themeColorSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.white));
                themeColorTitle.setTextColor(ContextCompat.getColor(activity,R.color.white));
                themeTitle.setTextColor(ContextCompat.getColor(activity,R.color.white));
                themeSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.white));
                premiumOverview.setTextColor(ContextCompat.getColor(activity,R.color.white));
                dividerBgColor = R.color.almost_white;
				break;
			case 6:
                themeColorSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.waves_text_color));
                themeColorTitle.setTextColor(ContextCompat.getColor(activity,R.color.waves_text_color));
                themeTitle.setTextColor(ContextCompat.getColor(activity,R.color.waves_text_color));
                themeSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.waves_text_color));
                premiumOverview.setTextColor(ContextCompat.getColor(activity,R.color.waves_text_color));
                break;
            case 7:
                themeColorSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.green_neon_text_color));
                themeColorTitle.setTextColor(ContextCompat.getColor(activity,R.color.green_neon_text_color));
                themeTitle.setTextColor(ContextCompat.getColor(activity,R.color.green_neon_text_color));
                themeSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.green_neon_text_color));
                premiumOverview.setTextColor(ContextCompat.getColor(activity,R.color.green_neon_text_color));
                dividerBgColor = R.color.green_neon_divider_bg_color;
                break;
            case 8:
                themeColorSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.heaven_heart_text_color));
                themeColorTitle.setTextColor(ContextCompat.getColor(activity,R.color.heaven_heart_text_color));
                themeTitle.setTextColor(ContextCompat.getColor(activity,R.color.heaven_heart_text_color));
                themeSubtitle.setTextColor(ContextCompat.getColor(activity,R.color.heaven_heart_text_color));
                premiumOverview.setTextColor(ContextCompat.getColor(activity,R.color.heaven_heart_text_color));
                dividerBgColor = R.color.heaven_heart_divider_bg_color;
                break;
		}

		if(AlarmUtils.isNightTheme(prefs))
        {
			colorTitleLine.setBackgroundColor(ContextCompat.getColor(activity,dividerBgColor));
			colorSubtitleLine.setBackgroundColor(ContextCompat.getColor(activity,dividerBgColor));
			overView_line.setBackgroundColor(ContextCompat.getColor(activity,dividerBgColor));
			themeSubtitle_line.setBackgroundColor(ContextCompat.getColor(activity,dividerBgColor));
		}

        //=============== Set theme based check drawable ========================
		if (AlarmUtils.isNightTheme(prefs)) {
			// The night-only styling retints every checkbox, the arrow, the buttons for colors 5
			// to 8, the tone title and the radios.
			applyCheckBoxStyles();

			arrowImage.setImageTintList(ContextCompat.getColorStateList(activity, AlarmUtils.getTextColorForTheme(prefs)));

			int tsColor;

			switch(prefs.getInt("com.fux.alarmclock.themeColor",6))
			{
				case 5:
					ViewCompat.setBackgroundTintList(testDriveButton,ContextCompat.getColorStateList(activity,R.color.theme5_text_color));
					ViewCompat.setBackgroundTintList(resetButton,ContextCompat.getColorStateList(activity,R.color.theme5_secondary_button_color));
					testDriveButton.setTextColor(ContextCompat.getColor(activity,R.color.night_button_text_color));
					resetButton.setTextColor(ContextCompat.getColor(activity,R.color.night_button_text_color));
					// Colors other than 5 to 8 keep the buttons as styled earlier and use the
					// default tone title color.
					tsColor=R.color.theme5_tone_title_color;
					break;
				case 6:
					ViewCompat.setBackgroundTintList(testDriveButton,ContextCompat.getColorStateList(activity,R.color.theme6_text_color));
					ViewCompat.setBackgroundTintList(resetButton,ContextCompat.getColorStateList(activity,R.color.theme6_secondary_color));
					testDriveButton.setTextColor(ContextCompat.getColor(activity,R.color.theme6_accent_color));
					resetButton.setTextColor(ContextCompat.getColor(activity,R.color.theme6_accent_color));
					tsColor=R.color.tone_title_color_default;
					break;
                case 7:
					ViewCompat.setBackgroundTintList(testDriveButton,ContextCompat.getColorStateList(activity,R.color.theme7_text_color));
					ViewCompat.setBackgroundTintList(resetButton,ContextCompat.getColorStateList(activity,R.color.theme7_secondary_button_color));
					testDriveButton.setTextColor(ContextCompat.getColor(activity,R.color.night_button_text_color));
					resetButton.setTextColor(ContextCompat.getColor(activity,R.color.night_button_text_color));
                    tsColor=R.color.theme7_tone_title_color;
                    break;
                case 8:
					ViewCompat.setBackgroundTintList(testDriveButton,ContextCompat.getColorStateList(activity,R.color.theme8_text_color));
					ViewCompat.setBackgroundTintList(resetButton,ContextCompat.getColorStateList(activity,R.color.theme8_secondary_button_color));
					testDriveButton.setTextColor(ContextCompat.getColor(activity,R.color.night_button_text_color));
					resetButton.setTextColor(ContextCompat.getColor(activity,R.color.night_button_text_color));
                    tsColor=R.color.theme8_tone_title_color;
                    break;
				default:
					tsColor=R.color.tone_title_color_default;
					break;
			}

			// A TextSwitcher alternates between its two child views on each setText, so both are
			// colored to keep the title color the same after a switch.
			TextView firstToneText=(TextView) toneSwitcher.getChildAt(0);
			TextView secondToneText=(TextView) toneSwitcher.getChildAt(1);
			firstToneText.setTextColor(ContextCompat.getColor(activity,tsColor));
			secondToneText.setTextColor(ContextCompat.getColor(activity,tsColor));

			// tint the radio buttons to match the theme color
			ColorStateList colorStateList = ContextCompat.getColorStateList(activity,AlarmUtils.getTextColorForTheme(prefs));

			defaultToneRadio.setButtonTintList(colorStateList);
			customToneRadio.setButtonTintList(colorStateList);
			themeRadio3.setButtonTintList(colorStateList);
			themeRadio1.setButtonTintList(colorStateList);
			themeRadio2.setButtonTintList(colorStateList);
		}

			// On Android 8.0 and 8.1 the silence mode row, the overview divider and the theme
			// subtitle are hidden.
			if(android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.O || android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.O_MR1)
        {
			View silenceRowDivider = rootView.findViewById(R.id.overview_line);
			if(silenceRowDivider != null){
				silenceRowDivider.setVisibility(View.GONE);
			}
			silenceModeRow.setVisibility(View.GONE);
			if(themeSubtitle != null){
				themeSubtitle.setVisibility(View.GONE);
			}
		}


		// Below Android 10 the battery, overlay and standby rows and their info blocks are hidden.
		// On 10 and later only standby is hidden, so the standby row is hidden on every level
		// while its box is still updated by refreshSystemToggles.
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.Q)
        {
			hideLayouts((LinearLayout)rootView.findViewById(R.id.info_layout_1),batteryRow);
			hideLayouts((LinearLayout)rootView.findViewById(R.id.info_layout_2),overlayRow);
			hideLayouts((LinearLayout)rootView.findViewById(R.id.info_layout_3),standbyRow);
		}
		else
        {
			AlarmUtils.hasLaunchActivity(activity.getApplicationContext(),
                    "com.samsung.android.sm.ui.battery.BatteryActivity");
			hideLayouts((LinearLayout)rootView.findViewById(R.id.info_layout_3),standbyRow);
		}

        // The callback is onPermissionResult, which loads the audio files when access is granted.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onPermissionResult);

		return rootView;
	}

    private void bindSubscriptionUi()
    {
        // Fills the premium views for a subscribed user. It reads the active purchase from the
        // billing session without a null check, so it is only called after prefs or billing report
        // a subscription. The info text shows only when that purchase auto-renews, and the button
        // opens the subscription page for this product.
        premiumTitle.setText(getString(R.string.pro_features_title));

        premiumSubtitle.setVisibility(View.VISIBLE); // Show the User label
        // show the subscription info text depending on the billing state
        if(!billingManager.getSession().getActivePurchase().isAutoRenewing())
        {
            tvSubscriptionInfo.setVisibility(View.GONE);
        }
        else
            tvSubscriptionInfo.setVisibility(View.VISIBLE);

        // using the userLabel
        premiumSubtitle.setText(getString(R.string.premim_user_label,userLabel));

        btnManageSubscription.setText(getString(R.string.btn_manage_subscriptions));
        // setOnClickListener replaces the upsell listener, so switching between the two states
        // never stacks handlers.
        btnManageSubscription.setOnClickListener(v -> openPremiumSubscriptions(v));
    }

    private void loadUserLabel()
    {
        // The label is the subscription expiry read from prefs by AlarmUtils, and it is formatted
        // into the premium subtitle.
        userLabel = AlarmUtils.getSubscriptionExpiry(prefs);
    }

    private void confirmReset()
    {
        // Positive choice runs onResetConfirmed and negative runs dismissDialog; the dialog
        // follows the current theme through prefs.
        AlarmUtils.showThemedAlertDialog(
                getString(R.string.reset_settings_dialog_title),
                getString(R.string.reset_settings_dialog_body),
                getString(R.string.restore_defaults_caption),
                activity,
                prefs,
                (dialog, which) -> onResetConfirmed(dialog, which),
                (dialog, which) -> dismissDialog(dialog, which));
    }

    private void showUpgradeDialog()
    {
        // Shown in the parent fragment manager under the tag "dialog".
        FragmentManager fm = getParentFragmentManager();
        UpgradeDialogFragment dialog = UpgradeDialogFragment.newInstance(false,true);
        dialog.show(fm,"dialog");
    }

    // This method is responsible for updating radio buttons
    private void updateToneRadios()
    {
        // Type 1 checks the default radio and type 2 the custom radio. For any other value no
        // radio is touched.
        switch(toneType){
            case RingtoneManager.TYPE_RINGTONE:
                RadioButton[] ringtoneOrderedRadios = {defaultToneRadio, customToneRadio};
                checkFirstButton(ringtoneOrderedRadios);
                break;
            case 2:
                RadioButton[] alarmOrderedRadios = {customToneRadio, defaultToneRadio};
                checkFirstButton(alarmOrderedRadios);
        }
    }

    @Override
    public void onInit(int status)
    {
        // Other statuses leave ttsLanguageSupported unchanged, which is false unless an earlier
        // init set it.
        if (status == TextToSpeech.SUCCESS)
        {
            Locale locale;
            // If user only wants English, check English support; otherwise check app language
            if(prefs.getBoolean("com.fux.alarmclock.onlyEnglish", false))
            {
                locale = new Locale("en");
            }
            else
            {
                locale = new Locale(MyAppClass.languageCode);
            }

            try
            {
                // Missing data and not supported both count as unsupported. Any other result,
                // including the available-with-variant codes, counts as supported. An
                // IllegalArgumentException from setLanguage is treated as unsupported too.
                int result = tts.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result==TextToSpeech.LANG_NOT_SUPPORTED)
                {
                    ttsLanguageSupported=false;
                }
                else
                {
                    ttsLanguageSupported=true;
                }
            }
            catch(IllegalArgumentException e)
            {
                ttsLanguageSupported=false;
            }
        }
    }

    /** This method refreshes the UI toggles for battery, overlay, standby 
     *  when the user returns from the system permission screens. */
    private void refreshSystemToggles()
    {
        // Update Battery toggle
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Each box is set from the live system state, not from a preference, so the dialogs and
        // the system screens are the only way their values change.
        boolean isIgnoringOptimizations = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        batteryCheck.setChecked(isIgnoringOptimizations);

        // Update Overlay toggle
        boolean isOverlayGranted = Settings.canDrawOverlays(activity);
        overlayCheck.setChecked(isOverlayGranted);

        // Update Stand By toggle
        boolean isAppStandbyEnabled = Settings.Global.getInt(activity.getContentResolver(), "app_standby_enabled", 0) == 0;
        // The global setting is read with default 0, so the box is checked when the value is 0 or
        // the setting is absent.
        standbyCheck.setChecked(isAppStandbyEnabled);

        if(AlarmUtils.isNightTheme(prefs))
        {
            // setChecked can change the state, so in night theme the three boxes are retinted
            // afterwards.
            AlarmUtils.tintCheckBox(batteryCheck,activity,prefs);
            AlarmUtils.tintCheckBox(overlayCheck,activity,prefs);
            AlarmUtils.tintCheckBox(standbyCheck,activity,prefs);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which)
    {
        // Static because it needs nothing from the fragment; it is the reset dialog's negative
        // action.
        dialog.dismiss();
    }

    private void onResetConfirmed(DialogInterface dialog, int which)
    {
        // Connects the confirmation dialog to the reset.
        resetSettingsToDefaults();
    }

    private void resetSettingsToDefaults()
    {
        // auto dismiss settings
        prefs.edit().putBoolean("com.fux.alarmclock.autoSnoozeDismiss", false).apply(); // by default is off
        prefs.edit().putInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", 4).apply();
        // 300000 ms is 5 minutes, stored next to timeout index 4.
        prefs.edit().putInt("com.fux.alarmclock.autoAutoDismissTimeout", 300000).apply(); // 5 minutes timeout
        prefs.edit().putBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", true).apply();
        prefs.edit().putBoolean("com.fux.alarmclock.doNotTurnOnScreenWithAutoDismiss", false).apply();

        //math question settings
        prefs.edit().putBoolean("com.fux.alarmclock.questionToDismissAlert", false).apply();
        prefs.edit().putInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1).apply();
        prefs.edit().putInt("com.fux.alarmclock.numberOfMathQuestions", 1).apply();

        //Snooze settings
        prefs.edit().putBoolean("com.fux.alarmclock.snooze", false).apply();
        prefs.edit().putInt("com.fux.alarmclock.snoozeTime", 10).apply();
        prefs.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", 10).apply();
        prefs.edit().putInt("com.fux.snoozeButtonSize", MyAppClass.defaultSnoozeButtonSize).apply();
        prefs.edit().putBoolean("com.fux.individualSnoozeSettings", false).apply();
        prefs.edit().putBoolean("com.fux.isIndividualSnoozeSettingsOpen", false).apply();
        prefs.edit().putBoolean("com.fux.isAllowedToCancelSnooze", true).apply();

        //============== vibrate settings ============================
        prefs.edit().putBoolean("com.fux.alarmclock.vibrate", false).apply();
        prefs.edit().putInt("com.fux.alarmclock.vibrateLength", 500).apply();
        prefs.edit().putInt("com.fux.alarmclock.timeBetweenVibrates",1000).apply();

        //============== volume settings ============================
        prefs.edit().putInt("com.fux.alarmclock.alarmStream", 2).apply();
        prefs.edit().putBoolean("com.fux.alarmclock.volumeIncreaseGradually", false).apply();
        prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume",30).apply();

        prefs.edit().putBoolean("com.fux.alarmclock.workOnSilenceMode", MyAppClass.workOnSilenceMode).apply();
        // The time format goes back to the locale code from AlarmUtils, the same default the
        // checkbox binding uses.
        prefs.edit().putInt("com.fux.alarmclock.timeFormat", AlarmUtils.getTimeFormatCode(getActivity())).apply();
        prefs.edit().putBoolean("com.fux.alarmclock.checkIWokeUp", false).apply();
        prefs.edit().putInt("com.fux.alarmclock.timeTillLaunchApp", 8).apply();
        prefs.edit().putInt("com.fux.alarmclock.timeTillLaunchAlarm", 13).apply();
        prefs.edit().putBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze", true).apply();
        prefs.edit().putBoolean("com.fux.alarmclock.talkingAlarm", false).apply();
        prefs.edit().putInt("com.fux.alarmclock.startTalkingAfter", 5).apply();
        prefs.edit().putInt("com.fux.alarmclock.talkingInterval", 15).apply();
        prefs.edit().putBoolean("com.fux.alarmclock.sayTheTime", true).apply();
        prefs.edit().putBoolean("com.fux.alarmclock.sayTheLabel", true).apply();
        prefs.edit().putBoolean("com.fux.alarmclock.onlyEnglish", false).apply();


        // The tone returns to type 1 with the default ringtone URI and an empty title. The
        // toneType field is updated too, so the next row tap opens the system picker.
        prefs.edit().putString("com.fux.alarmclock.alarmTone",defaultToneUri).apply(); //default alarm tone
        prefs.edit().putInt("com.fux.alarmclock.alarmToneType",RingtoneManager.TYPE_RINGTONE).apply(); //default type
        toneType = RingtoneManager.TYPE_RINGTONE;
        prefs.edit().putString("com.fux.alarmclock.alarmToneTitle","").apply();

        // In side panel mode the activity gets item 100.
        if(useSidePanel)
			((PageNavigator)getActivity()).navigateTo(100);
        // The stored type is already 1 here, so refreshToneTitle does not clear the tone again and
        // just shows the default ringtone's title. The views are then resynced from the new
        // values.
        refreshToneTitle();
        syncCheckBoxesFromPrefs();
        if (AlarmUtils.isNightTheme(prefs)) applyCheckBoxStyles();

		Toast.makeText(activity, R.string.reset_done, Toast.LENGTH_SHORT).show();
    }

	protected void refreshToneTitle(){
		// When the stored type is still 2, the stored tone is replaced by the default and the
		// title is cleared. toneTypeClickListener calls this while switching to type 1 but before
		// storing the new type, so that switch drops the custom tone.
		if(prefs.getInt("com.fux.alarmclock.alarmToneType", RingtoneManager.TYPE_RINGTONE) == 2)
		{
			prefs.edit().putString("com.fux.alarmclock.alarmTone",defaultToneUri).apply(); //default alarm tone
			prefs.edit().putString("com.fux.alarmclock.alarmToneTitle","").apply();
		}

		// If no Ringtone can be made for the stored URI, the switcher is left unchanged. A failure
		// while reading the title shows the general alarm tone caption.
		if(RingtoneManager.getRingtone(getActivity(), Uri.parse(prefs.getString("com.fux.alarmclock.alarmTone", defaultToneUri))) != null)
        {
            try
            {
                toneSwitcher.setText(RingtoneManager.getRingtone(getActivity(), Uri.parse(prefs.getString("com.fux.alarmclock.alarmTone", defaultToneUri))).getTitle(getActivity()));
            }
            catch(Exception e)
            {
                // title not found
                toneSwitcher.setText(getResources().getString(R.string.general_alarm_tone));
            }
        }
	}

	//====================================== ring tone dialog ===================================
	protected void showRingtoneChooser(){
		// The tone lists must be loaded first. The stored tone URI goes to the dialog, and the
		// pick comes back through onRingtonePicked, since this fragment is the listener.
		SongPickerDialog alert = SongPickerDialog.newInstance(
				toneTitles,toneUris,prefs.getString("com.fux.alarmclock.alarmTone", defaultToneUri)
		);
		// set this fragment as the dialog's listener
		alert.setListener(SettingsFragment.this);
		alert.show(getChildFragmentManager(), "dialog");
	}

	//========================= highligt the Setting row and reset all other rows ============================================================================================================================
    /**
     * Highlights the setting row that belongs to the given side panel item id
     * and clears the highlight of the other rows.
     *
     * @param id The side panel item id
     */
    public void highlightSettingRow(int id)
    {
        // reset all selected setting rows
        questionRow.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        snoozeRow.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        vibrateRow.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        volumeRow.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        autoDismissRow.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        themeColorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

        speakingAlarmRow.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

        // The labeled block splits the ids. 11 to 15 pick one row and break out, so the theme
        // color layout stays clear. 24 picks the speaking row and also highlights the theme color
        // layout. 21 picks no row but still highlights the theme color layout. -1 or any other id
        // clears everything.
        View v = null;
        local:{
        if (id != 21)
        {
            if (id != 24)
            {
                switch (id)
                {
                    case 11:
                        v = questionRow;
                        break;
                    case 12:
                        v = snoozeRow;
                        break;
                    case 13:
                        v = vibrateRow;
                        break;
                    case 14:
                        v = volumeRow;
                        break;
                    case 15:
                        v = autoDismissRow;
                        break;
                    default:
                        break;
                }
                break local;
            }
            v = speakingAlarmRow;
        }

        // the items 21 and 24 also highlight themeColorLayout
        int progC;
        // Only colors 1 to 4 have a highlight color. For 5 to 8 the theme color layout stays
        // transparent.
        progC = prefs.getInt("com.fux.alarmclock.themeColor", 6);
        switch (progC){
			case 1:
                themeColorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.theme1_row_highlight_color));
                break;
            case 2:
                themeColorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.theme2_row_highlight_color));
                break;
            case 3:
                themeColorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.theme3_row_highlight_color));
                break;
            case 4:
                themeColorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.theme4_row_highlight_color));
                break;
				}
        }

        // The chosen row uses the same highlight color as the theme color layout. For colors 5 to
        // 8 it stays transparent after the reset at the top.
        if (v != null) {
            int progC = prefs.getInt("com.fux.alarmclock.themeColor", 6);
            switch (progC){
                case 1:
                    v.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.theme1_row_highlight_color));
                    break;
                case 2:
                    v.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.theme2_row_highlight_color));
                    break;
                case 3:
                    v.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.theme3_row_highlight_color));
                    break;
                case 4:
                    v.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.theme4_row_highlight_color));
                    break;
            }
        }
    }

	//======================== update the selected tones title =============================================================================

	public void updateSelectedToneTitle(){
		// A null or empty list shows the read-permission tip instead of a title. A saved tone that
		// is not in the list is left as it is until the user picks one.
		if(toneTitles != null && toneTitles.length != 0) {
			// A match goes through selectTone, which stores the list's URI and display name again
			// for that index.
			int savedIndex = findSavedToneIndex();
			if(savedIndex >= 0)
				selectTone(savedIndex);
			else
				toneSwitcher.setText(getResources().getString(R.string.settings_tone_choose));
		}
		else
			toneSwitcher.setText(getResources().getString(R.string.turn_on_read_permission_tip));
	}

	//========================= save the selected tone to prefs ===================================================================
	public void selectTone(int which){
		// which must be a valid index into both parallel arrays. The display name from the list
		// becomes the stored title.
		toneSwitcher.setText(toneTitles[which]);
		prefs.edit().putString("com.fux.alarmclock.alarmTone",toneUris[which]).apply();
		prefs.edit().putString("com.fux.alarmclock.alarmToneTitle", toneTitles[which]).apply();
	}

    //========================= save the selected tone to prefs ===================================================================
    public void saveTone(String tone, String path){
        // Same storage as selectTone, but it takes the title and path from the chooser payload
        // instead of the arrays.
        toneSwitcher.setText(tone);
        prefs.edit().putString("com.fux.alarmclock.alarmTone",path).apply();
        prefs.edit().putString("com.fux.alarmclock.alarmToneTitle", tone).apply();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the system ringtone picker. A null result intent or a null picked URI
		// throws before anything is stored, and the switcher shows the general caption. If the URI
		// is stored but getRingtone returns null, the same catch shows the caption with the new
		// URI kept.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            try
            {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                prefs.edit().putString("com.fux.alarmclock.alarmTone", uri.toString()).apply();
                toneSwitcher.setText(RingtoneManager.getRingtone(getActivity(), Uri.parse(prefs.getString("com.fux.alarmclock.alarmTone",""))).getTitle(getActivity()));
            }
            catch(NullPointerException e)
            {
                toneSwitcher.setText(getResources().getString(R.string.general_alarm_tone));
            }
		}
	}

    private void checkFirstButton(RadioButton[] btn){
        // The first element is the radio to check, so callers order the array with the wanted
        // radio first.
        btn[0].setChecked(true);
    }

    /**
     * Only payloads with both title and path are handled. The path is kept only if
     * MediaPlayer.create or, failing that, RingtoneManager.getRingtone accepts it. If neither
     * does, the switcher shows the general caption and nothing is stored.
     */
    @Override
    public void onRingtonePicked(Intent payload) {
        // Extract details from the payload
        if(payload.hasExtra("title") && payload.hasExtra("path")) {
            String title = payload.getStringExtra("title");
            String path = payload.getStringExtra("path");

            MediaPlayer mp = null;
            Ringtone ringtone = null;
            try {
                // MediaPlayer.create returns null when the player cannot be built, and the
                // ringtone check below then runs as the fallback.
                mp =MediaPlayer.create(getActivity(), Uri.parse(path));
            }
            catch(Exception e)
            {
                // if the alarm tone is not accepted by media player try ringtone manager
            }

            if(mp == null) // if media player fails try ringtone manager
            {
                try {
                    ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), Uri.parse(path));
                }
                catch (Exception e)
                {
                    // handled by the null check below
                }
                if(ringtone == null){

                    toneSwitcher.setText(getResources().getString(R.string.general_alarm_tone));

                    return;
                }
            }

            saveTone(title, path);
        }
    }

    /**
     * The host activity must implement this. The settings buttons open panel items through it, and
     * disabling a feature or a reset sends other ids through it.
     */
    interface PageNavigator{
        void navigateTo(int id);
    }



	 /*
     * RingtoneLoader: Queries audio files + handles selection.
     */
	private class RingtoneLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background work, so the caption shows while the
			// files are queried.
			toneSwitcher.setText(getResources().getString(R.string.loading_alarm_tones_caption));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread. When the permission is missing it only asks for it and
			// returns, and onPostExecute then skips the update.
			checkPermissionAndLoadTones();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the main thread. With the files loaded it resolves the stored tone's title
			// and opens the chooser if a tap was waiting for it.
			if(!permissionMissing){
				updateSelectedToneTitle();
				if(pendingToneChooser){
					showRingtoneChooser();
					pendingToneChooser = false;
				}
			}
			super.onPostExecute(aVoid);
		}
	}

	//====================== check for permissions ===================================================================
	boolean permissionMissing = false;
	/**
	 * permissionMissing records the last check result. pendingToneChooser records that a chooser
	 * was asked for before the list existed, and it is cleared only after the chooser opens.
	 */
	boolean pendingToneChooser = false;

	@Override
	public void onDismissed() {
		// Refresh all system toggles when user returns from permission screens
		refreshSystemToggles();
	}

	private void checkPermissionAndLoadTones(){
		// Android 13 and later checks READ_MEDIA_AUDIO, and earlier levels check
		// READ_EXTERNAL_STORAGE. Both paths either start a request or load the files into
		// toneTitles and toneUris.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.READ_MEDIA_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionMissing = true;
				requestAudioPermission();
			}
			else{
				permissionMissing = false;
				toneTitles = queryAudioFiles();
			}
		}
		else
        {
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionMissing = true;
				requestAudioPermission();
			}else{
				permissionMissing = false;
				toneTitles = queryAudioFiles();
			}
		}
	}

	//====================================== get and save the files names, storage uris and titles ===================================
	private String[] queryAudioFiles(){
		// Asks the media store for each audio file's display name and file path, sorted
		// case-insensitively by title.
		Cursor c = getActivity().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.DATA },
				null,
				null,
				"LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
		if (c != null) {
			int count = c.getCount();
			List<String> titles = new ArrayList<>();
			List<String> storageUris = new ArrayList<>();
			// This array is sized to the row count but replaced below by one sized to the kept
			// rows.
			toneUris = new String[count];

			if (c.moveToFirst()) {
				do {
					// Check if DISPLAY_NAME is valid
					String titleIndex = c.getString(
							c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
					);

					// Check if DATA is valid
					String dataIndex = c.getString(
							c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
					);

					// Add to lists only if both are valid
					if (titleIndex != null && dataIndex != null) {
						// Rows with a null name or path are skipped, so the two lists stay the
						// same length. For example, 3 rows with one null path give 2 titles and 2
						// URIs.
						titles.add(titleIndex);
						storageUris.add(dataIndex);
					}
				} while (c.moveToNext());
			}

			// Close the cursor
			c.close();

			// The titles are returned, and toneUris is set here as a side effect, so callers
			// assign the result to toneTitles to keep the pair matched.
			String[] titleArray = new String[titles.size()];
			toneUris = new String[storageUris.size()];
			for (int i = 0; i < titleArray.length; i++) {
				titleArray[i] = titles.get(i);
				toneUris[i] = storageUris.get(i);
			}
			return titleArray;
		}

		// With a null cursor it returns null and leaves toneUris unchanged, and
		// updateSelectedToneTitle then shows the read-permission tip.
		return null;
	}

	private int findSavedToneIndex() {
		// "---" marks a missing key. Otherwise a linear scan compares the stored URI with each
		// path. For example, a stored path equal to toneUris[2] returns 2.
		if (!prefs.getString("com.fux.alarmclock.alarmTone", "---").equals("---")) {
			String savedTone = prefs.getString("com.fux.alarmclock.alarmTone", "---");
			// Try to find the index of the previously selected tone in the tones array
			for (int i = 0; i < toneUris.length; i++) {
				if (savedTone.equals(toneUris[i])) {
					return i; // Return the index if found
				}
			}
		}
		// -1 when the saved tone is not in the list, so nothing is stored for it.
		return -1;
	}

	private void requestAudioPermission() {
		// Picks the same permission that checkPermissionAndLoadTones checked for this API level.
		String perm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				? Manifest.permission.READ_MEDIA_AUDIO
				: Manifest.permission.READ_EXTERNAL_STORAGE;

		shouldShowRequestPermissionRationale(perm);
		// RingtoneLoader calls this from its background thread; the request runs on the main thread.
		activity.runOnUiThread(() -> permissionLauncher.launch(perm));
	}

	private void onPermissionResult(Boolean granted)
    {
		// Runs on the main thread and queries the media store there. A denial leaves
		// pendingToneChooser set, so the next successful load opens the chooser.
		if(granted){
			permissionMissing = false;
			toneTitles = queryAudioFiles();
			updateSelectedToneTitle();
			if(pendingToneChooser){
				showRingtoneChooser();
				pendingToneChooser = false;
			}
		}// else stay in same state of toneSwitcher
	}

    private void hideLayouts(LinearLayout infoLayout, RelativeLayout row)
    {
        // The info block may be missing from a layout, but the row must exist.
        if(infoLayout != null)
            infoLayout.setVisibility(View.GONE);
        row.setVisibility(View.GONE);
    }

    /**
     * Either 1 (system ringtone picker) or 2 (audio file list). It mirrors the alarmToneType
     * preference, and toneTypeClickListener writes it back after each radio click.
     */
    int toneType;

    /**
     * Set in onCreateView, and all four share themeColorClickListener.
     */
    RadioButton colorRadio1,colorRadio2,colorRadio3,colorRadio4;

    private void onSilenceModeRowClick(View v)
    {
        // The row handlers forward to their checkbox's performClick, which toggles the box and
        // runs clickHandler with the box as the view.
        silenceModeCheck.performClick();
    }

    private void onBatteryRowClick(View v)
    {
        batteryCheck.performClick();
    }

    private void onOverlayRowClick(View v)
    {
        overlayCheck.performClick();
    }

    private void onStandbyRowClick(View v)
    {
        standbyCheck.performClick();
    }

    private void onPremiumRowClick(View v)
    {
        premiumCheck.performClick();
    }

    private void onSnoozeRowClick(View v)
    {
        snoozeCheck.performClick();
    }

    private void onQuestionRowClick(View v)
    {
        questionCheck.performClick();
    }

    private void onTimeFormatRowClick(View v)
    {
        timeFormatCheck.performClick();
    }

    private void onAlarmStreamRowClick(View v)
    {
        alarmStreamCheck.performClick();
    }

    private void onPremiumChanged(boolean isPremium)
    {
        // Applies the billing answer. A subscribed user gets the label reloaded and the
        // subscription views; otherwise the upsell is shown. setChecked then sets the premium box
        // without running clickHandler.
        if(isPremium)
        {
            loadUserLabel();
            bindSubscriptionUi();
        }
        else
        {
            showPremiumUpsell();  // This sets the texts and hides the user label
        }
        premiumCheck.setChecked(isPremium);
    }

    private void postPremiumChanged(boolean isPremium)
    {
        // Moves the billing callback onto the main thread, whatever thread it came from, because
        // onPremiumChanged changes views.
        AppLovinSdkUtils.runOnUiThread(() -> onPremiumChanged(isPremium));
    }

    /** Called once billing is ready.
     *  Queries whether the user currently holds an active subscription and updates the UI accordingly. */
    private void onBillingReady(boolean isReady)
    {
        // When billing is not ready nothing changes, and the views keep their preference-based
        // state.
        if(isReady)
            billingManager.querySubscriptionStatus(this::postPremiumChanged);
    }

    /** Called by the upgrade button for users without an active subscription.
     *  Opens the Play Store's subscriptions screen. */
    private void openManageSubscriptions(View view)
    {
        // Opens the store's general subscriptions page; showPremiumUpsell attaches it to the
        // manage button.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        startActivity(intent);
    }

    private void openPremiumSubscriptions(View view)
    {
        // Opens the subscriptions page for this app's product; bindSubscriptionUi attaches it to
        // the manage button.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=com.suxa.alarmclocknew.premium&package=com.telnovio.alarmclocknew"));
        startActivity(intent);
    }

    //=================================================================================================================
    @Override
    public void onStart()
    {
        // Runs on every start and after onCreateView, so this direction replaces the one set
        // there. The language codes he, iw and ar get right-to-left and all others left-to-right.
        super.onStart();
        // use layout direction to fix settings screen in he and ar languages
        if(MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw")
                || MyAppClass.languageCode.equals("ar") )
        {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        else
        {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /** Called when the fragment resumes.
     *  Refreshes toggle states for battery, overlay, and stand-by. 
     *  Also re-queries the billing state after the fragment has been stopped. */
    @Override
    public void onResume(){
        // The toggles are reloaded on every resume, so changes made in system settings show on
        // return. Billing is queried again only after a stop.
        super.onResume();
        // Always refresh battery, overlay, and stand-by toggles when returning to settings
        // so they instantly reflect any changes made by the user in the system settings.
        refreshSystemToggles();
        // Refresh the premium unlock state and subscription UI after returning.
        if (wasStopped) {
            billingManager.startConnection(this::onBillingReady);
        }
    }

    @Override
    public void onStop() {
        // Flag that we leave the activity to refresh UI if we return
        wasStopped = true;
        // The flag is set before the superclass call, and onResume reads it on the next return.
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The engine is created again in onCreateView.
        if (tts != null) {
            // Released with the view because onCreateView makes a new engine each time. Setting
            // the field to null stops a second shutdown.
            tts.shutdown();
            tts = null;
        }
        super.onDestroyView();
    }

    private void syncCheckBoxesFromPrefs() {
        // Repeats the checkbox and button binding from onCreateView, so a reset shows the new
        // preference values without rebuilding the view.
        volumeCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.volumeIncreaseGradually", false));
        volumeButton.setVisibility(prefs.getBoolean("com.fux.alarmclock.volumeIncreaseGradually", false) ? View.VISIBLE : View.INVISIBLE);

        autoDismissCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.autoSnoozeDismiss", false));
        autoDismissButton.setVisibility(autoDismissCheck.isChecked() ? View.VISIBLE : View.INVISIBLE);

        vibrateCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.vibrate", false));
        vibrateButton.setVisibility(prefs.getBoolean("com.fux.alarmclock.vibrate", false) ? View.VISIBLE : View.INVISIBLE);

        silenceModeCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.workOnSilenceMode", MyAppClass.workOnSilenceMode));

        snoozeCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.snooze", false));
        snoozeButton.setVisibility(prefs.getBoolean("com.fux.alarmclock.snooze", false) ? View.VISIBLE : View.INVISIBLE);

        premiumCheck.setChecked(!AlarmUtils.isSubscriptionExpiredOrNone(prefs));
        timeFormatCheck.setChecked(prefs.getInt("com.fux.alarmclock.timeFormat", AlarmUtils.getTimeFormatCode(getActivity())) == 2);
        alarmStreamCheck.setChecked(prefs.getInt("com.fux.alarmclock.alarmStream", 2) == 1);

        questionCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.questionToDismissAlert", false));
        mathQuestionButton.setVisibility(prefs.getBoolean("com.fux.alarmclock.questionToDismissAlert", false) ? View.VISIBLE : View.INVISIBLE);

        if (prefs.getInt("com.fux.alarmclock.alarmToneType", RingtoneManager.TYPE_RINGTONE) == 1)
            defaultToneRadio.setChecked(true);
        else
            customToneRadio.setChecked(true);

        checkIWokeUpCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.checkIWokeUp", false));
        checkIWokeUpButton.setVisibility(prefs.getBoolean("com.fux.alarmclock.checkIWokeUp", false) ? View.VISIBLE : View.INVISIBLE);

        talkingCheck.setChecked(prefs.getBoolean("com.fux.alarmclock.talkingAlarm", false));
        talkingAlarmButton.setVisibility(prefs.getBoolean("com.fux.alarmclock.talkingAlarm", false) ? View.VISIBLE : View.INVISIBLE);
    }

    private void applyCheckBoxStyles() {
        // Retints each checkbox field for the night theme; it is called only when the night theme
        // is on.
        AlarmUtils.tintCheckBox(volumeCheck, activity, prefs);
        AlarmUtils.tintCheckBox(autoDismissCheck, activity, prefs);
        AlarmUtils.tintCheckBox(vibrateCheck, activity, prefs);
        AlarmUtils.tintCheckBox(silenceModeCheck, activity, prefs);
        AlarmUtils.tintCheckBox(batteryCheck, activity, prefs);
        AlarmUtils.tintCheckBox(overlayCheck, activity, prefs);
        AlarmUtils.tintCheckBox(standbyCheck, activity, prefs);
        AlarmUtils.tintCheckBox(snoozeCheck, activity, prefs);
        AlarmUtils.tintCheckBox(questionCheck, activity, prefs);
        AlarmUtils.tintCheckBox(timeFormatCheck, activity, prefs);
        AlarmUtils.tintCheckBox(alarmStreamCheck, activity, prefs);
        AlarmUtils.tintCheckBox(premiumCheck, activity, prefs);
        AlarmUtils.tintCheckBox(checkIWokeUpCheck, activity, prefs);
        AlarmUtils.tintCheckBox(talkingCheck, activity, prefs);
    }

    /**
     * Shows the upgrade texts for users without an active subscription
     * and lets the button open the Play Store subscriptions screen.
     */
    private void showPremiumUpsell()
    {
        // Update the upsell texts
        premiumTitle.setText(R.string.pro_features_title_upgrade);

        // Hide the User label
        premiumSubtitle.setVisibility(View.GONE);
        tvSubscriptionInfo.setVisibility(View.GONE);

        // The button text becomes the upgrade caption, and the new listener replaces any manage
        // listener set before.
        btnManageSubscription.setText(getString(R.string.pro_features_subtitle_upgrade));
        btnManageSubscription.setOnClickListener(v -> openManageSubscriptions(v));
    }

    /**
     * Set in onCreateView; onStart uses it for the layout direction.
     */
    View rootView;

    interface LanguageListener{
        /**
         * Host activities in side panel mode must implement this; the talking alarm button passes
         * the TTS support flag through it.
         */
        void onLanguageChecked(boolean check);
    }
    /**
     * Assigned at the start of onCreateView. The listener fields below read it only when clicked,
     * after that assignment.
     */
    SharedPreferences prefs;

    OnClickListener themeColorClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides all four checks, shows the clicked one and stores the color. For example,
            // radio 3 stores 7 in the night theme and 3 in the day theme. Then the activity is
            // rebuilt.
            colorCheck1.setVisibility(View.GONE);
            colorCheck2.setVisibility(View.GONE);
            colorCheck3.setVisibility(View.GONE);
            colorCheck4.setVisibility(View.GONE);
            switch (v.getId()){
				case R.id.radio_color_1:
					colorCheck1.setVisibility(View.VISIBLE);
					if (AlarmUtils.isNightTheme(prefs)) {
						prefs.edit().putInt("com.fux.alarmclock.themeColor", 5).apply();
					}
					else {
						prefs.edit().putInt("com.fux.alarmclock.themeColor", 1).apply();
					}
					break;
                case R.id.radio_color_2:
                    colorCheck2.setVisibility(View.VISIBLE);
					if (AlarmUtils.isNightTheme(prefs)) {
						prefs.edit().putInt("com.fux.alarmclock.themeColor", 6).apply();
					}
					else {
						prefs.edit().putInt("com.fux.alarmclock.themeColor", 2).apply();
					}
                    break;
                case R.id.radio_color_3:
                    colorCheck3.setVisibility(View.VISIBLE);
					if (AlarmUtils.isNightTheme(prefs)) {
						prefs.edit().putInt("com.fux.alarmclock.themeColor", 7).apply();
					}
					else {
						prefs.edit().putInt("com.fux.alarmclock.themeColor", 3).apply();
					}
                    break;
                case R.id.radio_color_4:
                    colorCheck4.setVisibility(View.VISIBLE);
					if (AlarmUtils.isNightTheme(prefs)) {
						prefs.edit().putInt("com.fux.alarmclock.themeColor", 8).apply();
					}
					else {
						prefs.edit().putInt("com.fux.alarmclock.themeColor", 4).apply();
					}
                    break;
            }
            // The current activity is finished and SettingsActivity starts in a new, cleared task,
            // so every view is inflated again with the new color.
            activity.finish();
            Intent i = new Intent(activity, SettingsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    };

    View.OnClickListener toneTypeClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.default_tone_radio) {
						// Switching from type 2 sets the slide animations and calls
						// refreshToneTitle while the stored type is still 2, which replaces the
						// stored tone with the default. The system picker then opens every time,
						// even when the type was already 1; if no activity handles it, the general
						// caption is shown.
						if (toneType == 2) {
							toneType = RingtoneManager.TYPE_RINGTONE;
							toneSwitcher.setInAnimation(getActivity().getApplicationContext(), R.anim.slide_in_left);
							toneSwitcher.setOutAnimation(getActivity().getApplicationContext(), R.anim.slide_out_right);

							refreshToneTitle();
						}

						// Open tone chooser
						try{
								Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
								startActivityForResult(intent, 1);
						}
						catch (ActivityNotFoundException e){
							toneSwitcher.setText(getResources().getString(R.string.general_alarm_tone));
						}

			} else if (v.getId() == R.id.custom_tone_radio) {
						// Switching from type 1 slides the other way and, if a list was loaded
						// before, shows the saved tone from it. In every case the chooser then
						// opens, or the loader starts and opens it when the files are ready.
						if (toneType == RingtoneManager.TYPE_RINGTONE) {
							toneType = 2;
							toneSwitcher.setInAnimation(getActivity().getApplicationContext(), R.anim.slide_in_right);
							toneSwitcher.setOutAnimation(getActivity().getApplicationContext(), R.anim.slide_out_left);
							// A list loaded before shows the saved tone now; otherwise the
							// chooser below loads it and waits for it.
							if (toneTitles != null) {
								updateSelectedToneTitle();
							}
						}

						// Open tone chooser
						if (customToneRadio != null && toneUris != null) {
							showRingtoneChooser();
						} else {
							pendingToneChooser = true;
							new RingtoneLoader().execute();
						}
					}
            // The radios and the stored type are updated last. Storing earlier would make
            // refreshToneTitle above see type 1 and keep the custom tone.
            updateToneRadios();

            prefs.edit().putInt("com.fux.alarmclock.alarmToneType", toneType).apply();
        }
    };

}
