/*
 * Edits the auto-dismiss settings: a radio group of timeouts and two checkboxes, each written to
 * the default SharedPreferences as soon as it changes. The timeout is saved both as a choice index
 * and as a duration in milliseconds. Choosing "don't turn off" reveals an extra layout, which the
 * close button or any other choice hides again. onStart sets the layout direction from the app
 * language and records that the screen was opened.
 */
package com.telnovio.alarmclocknew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

public class AutoDismissSettingsFragment extends Fragment {
	CheckBox snoozeAfterDismissCheckBox, doNotTurnOnScreenCheckBox;
	LinearLayout customLayout;
	ImageButton closeButton;
	View rootView;
	SharedPreferences prefs;
	RadioGroup timeoutGroup;
	/**
	 * Kept for the night-theme checkbox tint in a listener.
	 */
	Context context;

	/**
	 * Index order does not follow duration: 15 seconds is 6, after 10 minutes at 5. An unknown id
	 * falls back to 4 (5 minutes). Keep this switch, radioIdFromIndex and the switch in
	 * saveAutoDismissTimeout in step.
	 */
	private int indexFromRadioId(int radioId) {
		switch (radioId) {
			case R.id.turnOffAfter_30s:
				return 0;
			case R.id.turnOffAfter_1min:
				return 1;
			case R.id.turnOffAfter_2mins:
				return 2;
			case R.id.turnOffAfter_3mins:
				return 3;
			case R.id.turnOffAfter_5mins:
				return 4;
			case R.id.turnOffAfter_10mins:
				return 5;
			case R.id.turnOffAfter_15s:
				return 6;
			case R.id.turnOffAfter_dontTurnOff:
				return -1;
			default:
				return 4;
		}
	}

	/**
	 * The inverse of indexFromRadioId; an unknown stored index selects the 5-minute button.
	 */
	private int radioIdFromIndex(int index) {
		switch (index) {
			case 0:
				return R.id.turnOffAfter_30s;
			case 1:
				return R.id.turnOffAfter_1min;
			case 2:
				return R.id.turnOffAfter_2mins;
			case 3:
				return R.id.turnOffAfter_3mins;
			case 4:
				return R.id.turnOffAfter_5mins;
			case 5:
				return R.id.turnOffAfter_10mins;
			case 6:
				return R.id.turnOffAfter_15s;
			case -1:
				return R.id.turnOffAfter_dontTurnOff;
			default:
				return R.id.turnOffAfter_5mins;
		}
	}

	/**
	 * Writes the index first and then the matching duration. Index -1 ("don't turn off") is stored
	 * as -1 under both keys, the value the ringing screen tests.
	 */
	public void saveAutoDismissTimeout(int index) {
		prefs.edit()
				.putInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", index)
				.apply();

		// Milliseconds for each index: index 2 gives 120000, which is 2 minutes. Index 4 and any
		// unknown index give 300000.
		int timeout;
		switch (index) {
			case 0:
				timeout = 30000;
				break;
			case 1:
				timeout = 60000;
				break;
			case 2:
				timeout = 120000;
				break;
			case 3:
				timeout = 180000;
				break;
			case 5:
				timeout = 600000;
				break;
			case 6:
				timeout = 15000;
				break;
			case -1:
				timeout = -1;
				break;
			case 4:
			default:
				timeout = 300000;
				break;
		}

		prefs.edit()
				.putInt("com.fux.alarmclock.autoAutoDismissTimeout", timeout)
				.apply();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_auto_dismiss_settings, null);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		context = getActivity();

		getResources().getString(R.string.mins);
		getResources().getString(R.string.number_1);
		getResources().getString(R.string.number_2);
		getResources().getString(R.string.number_3);
		getResources().getString(R.string.number_5);
		getResources().getString(R.string.number_10);

		// Assigned before the listener below, which check() can fire at once.
		customLayout = rootView.findViewById(R.id.autoDismissLayout);

		timeoutGroup = rootView.findViewById(R.id.turnOffAfter);
		timeoutGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				saveAutoDismissTimeout(indexFromRadioId(checkedId));

				if (checkedId == R.id.turnOffAfter_dontTurnOff) {
					customLayout.setVisibility(View.VISIBLE);
				} else if (customLayout.getVisibility() == View.VISIBLE) {
					customLayout.setVisibility(View.GONE);
				}
			}
		});

		// With nothing stored, index 4 selects the 5-minute button. check() is called only when
		// the selection differs, and then it fires the listener, which writes index 4 and 300000
		// and hides the custom layout. A stored -1 shows that layout again on opening.
		int checked_id = radioIdFromIndex(prefs.getInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", 4));
		if (checked_id != timeoutGroup.getCheckedRadioButtonId()) {
			timeoutGroup.check(checked_id);
		}

		RadioButton dontTurnOnButton = rootView.findViewById(R.id.turnOffAfter_dontTurnOff);

		// For Arabic, button labels are rewritten through AlarmUtils.toArabicDigits.
		if(MyAppClass.languageCode.equals("ar")){
			RadioButton button10Min = rootView.findViewById(R.id.turnOffAfter_10mins);
			RadioButton button15Sec = rootView.findViewById(R.id.turnOffAfter_15s);
			RadioButton button30Sec = rootView.findViewById(R.id.turnOffAfter_30s);
			RadioButton button1Min = rootView.findViewById(R.id.turnOffAfter_1min);
			RadioButton button2Min = rootView.findViewById(R.id.turnOffAfter_2mins);
			RadioButton button3Min = rootView.findViewById(R.id.turnOffAfter_3mins);
			RadioButton button5Min = rootView.findViewById(R.id.turnOffAfter_5mins);

			//convert numbers to arabic digits
			button10Min.setText(AlarmUtils.toArabicDigits(button10Min.getText().toString()));
			button30Sec.setText(AlarmUtils.toArabicDigits(button30Sec.getText().toString()));
			button1Min.setText(AlarmUtils.toArabicDigits(button1Min.getText().toString()));
			button2Min.setText(AlarmUtils.toArabicDigits(button2Min.getText().toString()));
			button3Min.setText(AlarmUtils.toArabicDigits(button3Min.getText().toString()));
			button5Min.setText(AlarmUtils.toArabicDigits(button5Min.getText().toString()));
		}

		TextView infoText = rootView.findViewById(R.id.autoDismissSettingsInfoTextView);
		// The format string receives the default tone name and the snooze text as its two
		// arguments.
		String infoTextString = getResources().getString(R.string.autoDismissSettingsInfoText, getString(R.string.alarm_default_tone), getString(R.string.snooze_e));
		infoText.setText(infoTextString);

		closeButton = rootView.findViewById(R.id.CloseBuzzImageButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customLayout.setVisibility(View.GONE);
			}
		});

		snoozeAfterDismissCheckBox = rootView.findViewById(R.id.snoozeAfterDismissCheckbox);

		// Defaults to checked when the preference has never been written.
		snoozeAfterDismissCheckBox.setChecked(prefs.getBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", true));
		snoozeAfterDismissCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit()
						.putBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", isChecked)
						.apply();
			}
		});


		doNotTurnOnScreenCheckBox = rootView.findViewById(R.id.doNotTurnOnScreenCheckbox);

		// Defaults to unchecked.
		doNotTurnOnScreenCheckBox.setChecked(prefs.getBoolean("com.fux.alarmclock.doNotTurnOnScreenWithAutoDismiss", false));
		doNotTurnOnScreenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit()
						.putBoolean("com.fux.alarmclock.doNotTurnOnScreenWithAutoDismiss", isChecked)
						.apply();
				// In the night theme the checkbox tint is reapplied after each change.
				if(AlarmUtils.isNightTheme(prefs)){
					AlarmUtils.tintCheckBox(doNotTurnOnScreenCheckBox, context, prefs);
				}
			}
		});

		// onStart sets the direction again from the app language, so this value holds only until
		// then.
		if(AlarmUtils.isRtlUserLocale()){
			rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")) {
			rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		} else {
			rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		// Written on every start, not only the first.
		prefs.edit()
				.putBoolean("isUserWatchedAutoDismissSettings", true)
				.apply();
	}
}
