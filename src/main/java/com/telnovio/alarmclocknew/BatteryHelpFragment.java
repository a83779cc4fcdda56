/*
 * Runs a multi-step help screen for battery-optimization, autostart and permission settings, with
 * the String field stepCode acting as the state of a small state machine. Three menu buttons
 * (start, help, manual) each hide resultLayout, show detailLayout and write a starting code (0101,
 * 0201 or 0301). After that, every press of primaryButton or secondaryButton switches on stepCode,
 * writes the next code, changes the text in messageSwitcher and shows or hides controls. Each code
 * written when a flow ends matches no case in either switch, so later presses fall to the default
 * and do nothing until a menu button starts a flow again. handleBack either returns from a flow to
 * the menu or leaves for the alarm list, and the theme preferences read while the view is built
 * only recolor it.
 */
package com.telnovio.alarmclocknew;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

/**
 * Every view field is filled in onCreateView without a null check, so handleBack and the listeners
 * depend on that method having run first.
 */
public class BatteryHelpFragment extends Fragment {
    /**
     * Captured in onCreate and used as the Context for preferences, colors, intents and emails.
     */
    Activity activity;
    /**
     * Default shared preferences, read for the night-theme test and the theme color index.
     */
    SharedPreferences preferences;

    //Buttons
    Button startButton;
    /**
     * Starts the autostart and permission flow at code 0201.
     */
    Button helpButton;
    /**
     * Starts the manual battery-optimization flow at code 0301.
     */
    Button manualButton;
    /**
     * Confirm button whose listener holds the forward transition table; most of its cases end a
     * flow through showFinished.
     */
    AppCompatButton primaryButton;
    /**
     * Second-choice button whose listener holds the alternative transition table, usually leading
     * to the next hint in a chain.
     */
    AppCompatButton secondaryButton;
    /**
     * Shown only for steps that offer an outside action; its click listener is set again at each
     * such step, so a tap opens the target of the step currently on screen.
     */
    AppCompatButton solutionButton;
    /**
     * Bound to the view id email_button; when shown, a tap composes a device-add email.
     */
    AppCompatButton explanationButton;
    //RadioGroups
    RadioGroup deviceGroup;
    //RadioButtons
    RadioButton huaweiRadio;
    RadioButton asusRadio;
    RadioButton lenovoRadio;
    RadioButton genericRadioA;
    RadioButton xiaomiRadio;
    RadioButton oppoRadio;
    RadioButton genericRadioB;
    RadioButton samsungRadio;
    RadioButton onePlusRadio;
    RadioButton meizuRadio;
    RadioButton wikoRadio;
    RadioButton vivoRadio;
    RadioButton realmeRadio;
    RadioButton blackviewRadio;
    RadioButton otherRadio;
    //Layouts
    LinearLayout startLayout;
    /**
     * Shown by the menu buttons and hidden by handleBack, so it is visible exactly while a flow is
     * running.
     */
    LinearLayout detailLayout;
    /**
     * Its visibility is the flag handleBack tests: GONE means a flow is in progress.
     */
    LinearLayout resultLayout;
    //TextViews
    TextSwitcher messageSwitcher;
    /**
     * Shown or hidden per step; showFinished replaces its text and size, and handleBack restores
     * only the text.
     */
    TextView titleText;
    TextView explanationText;
    //Image views
    ImageView arrowImage;
    //SeekBar
    SeekBar progressSeekBar;
    //Other
    String stepCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	activity = getActivity();
	preferences = PreferenceManager.getDefaultSharedPreferences(activity);

	// "0" matches no case in either button's switch, so primary and secondary presses do nothing
	// until a menu button writes 0101, 0201 or 0301.
	stepCode = "0";                         //First step
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same isNightTheme test used further down picks the layout here, so night-only
        // lookups such as save_textView run against the night layout.
        View view = AlarmUtils.isNightTheme(preferences) ? inflater.inflate(R.layout.fragment_battery_help_night, container, false) : inflater.inflate(R.layout.fragment_battery_help_day, container, false);
	resultLayout = view.findViewById(R.id.result_layout);
	detailLayout = view.findViewById(R.id.detail_layout);
	messageSwitcher = view.findViewById(R.id.message_Switcher);	//Creates the animation
	// With measureAllChildren turned off, the switcher sizes itself to its visible child only, so
	// a short message does not keep the height of a longer one that came before it.
	messageSwitcher.setMeasureAllChildren(false);
	// The application context is enough to load the platform's slide animations.
	messageSwitcher.setInAnimation(getActivity().getApplicationContext(), android.R.anim.slide_in_left);
	messageSwitcher.setOutAnimation(getActivity().getApplicationContext(), android.R.anim.slide_out_right);
	titleText = view.findViewById(R.id.title_text);
	solutionButton = view.findViewById(R.id.solution_button);
	explanationButton = view.findViewById(R.id.email_button);
	explanationText = view.findViewById(R.id.explanation_text);
	startLayout = view.findViewById(R.id.start_layout);
	progressSeekBar = view.findViewById(R.id.progress_seekBar);
	// Returning true consumes every touch event, so the user cannot move the bar at all.
	progressSeekBar.setOnTouchListener(new View.OnTouchListener() {		//Makes it not draggable
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		return true;
	    }
	});
	arrowImage = view.findViewById(R.id.arrow_image);
	// "he" and "iw" are the current and legacy codes for Hebrew, and "ar" is Arabic; these
	// languages read right to left, so a 180-degree turn makes the arrow point the other way.
	if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")) {    //Rotate the image for these languages
	    arrowImage.setRotation(180);
	}


	primaryButton = view.findViewById(R.id.primary_button);
	// Every case writes the next stepCode before it changes any view, so the next tap on either
	// button reads the new state.
	primaryButton.setOnClickListener(new View.OnClickListener() {
	    //Final step: clears the message and hides the controls
	    private void showFinished() {
		// Changes views only and never touches stepCode, so each caller writes its end code first.
		// It hides startLayout as well because the permission step can show that layout again.
		messageSwitcher.setText("");
		titleText.setText(getString(R.string.batteryHelpFinished));
		// COMPLEX_UNIT_PX is used because getDimension already returns pixels; treating that value
		// as sp would scale it a second time.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.batteryHelpTitleSize));
		primaryButton.setVisibility(View.GONE);
		secondaryButton.setVisibility(View.GONE);
		solutionButton.setVisibility(View.GONE);
		explanationButton.setVisibility(View.GONE);
		explanationText.setVisibility(View.GONE);
		startLayout.setVisibility(View.GONE);
	    }

	    @Override
	    public void onClick(View v) {
		switch (stepCode) {
                    // Each 0113-prefixed device code is replaced by a value that no case matches,
                    // and the screen finishes.
                    case "0113OnePlus":
                        stepCode = " 0113OnePlusS";
                        showFinished();
                        break;
                    case "0113Vivo":
                        stepCode = " 0113Vivo";
                        showFinished();
                        break;
                    case "0113Wiko":
                        stepCode = " 0113Wiko";
                        showFinished();
                        break;
		    // Start flow, intro step: moves to the manufacturer hint (0102) and reveals the title.
		    case "0101":
			stepCode = "0102";
			messageSwitcher.setText(getString(R.string.batteryHelpManufacturer));
			titleText.setVisibility(View.VISIBLE);
			break;
		    // Finishing from the manufacturer hint; secondary at 0102 would open the device picker
		    // instead.
		    case "0102":
			stepCode = "0102S";
			messageSwitcher.setText("");
			showFinished();
			break;
		    // 0103 is the device picker. The radio group is swapped for the message view, and the
		    // checked radio decides both the result code and the message.
		    case "0103":
			deviceGroup.setVisibility(View.GONE);
			messageSwitcher.setVisibility(View.VISIBLE);

			// Radios are tested in this fixed order and the first checked one wins. When none is
			// checked, no branch runs, stepCode stays 0103, and the next primary press runs this
			// case again.
			if (huaweiRadio.isChecked()) {                                  //Huawei
			    stepCode = "0104";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "Huawei")));
			    solutionButton.setText(getString(R.string.batteryDevice, "Huawei"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Each device branch follows this pattern: a fixed result code, a message
				    // built from batterySolution with the device label, and solutionButton rebound
				    // so that a tap opens that device's page in a browser through ACTION_VIEW.
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/huawei#user-solution"));
				    startActivity(browser);
				}
			    });
			} else if (asusRadio.isChecked()) {                             //Asus
			    stepCode = "0105";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "Asus")));
			    solutionButton.setText(getString(R.string.batteryDevice, "Asus"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/asus#explanation"));
				    startActivity(browser);
				}
			    });
			} else if (lenovoRadio.isChecked()) {                           //Lenovo
			    stepCode = "0106";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "Lenovo")));
			    solutionButton.setText(getString(R.string.batteryDevice, "Lenovo"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/lenovo#user-solution"));
				    startActivity(browser);
				}
			    });
			} else if (genericRadioA.isChecked()) {
			    stepCode = "0107";
			    messageSwitcher.setText(getString(R.string.batteryHelpFeedback));
			    // Both conditions must hold; for example, a non-English user on the night theme
			    // sees the message without the email button.
			    if (!MyAppClass.languageCode.equals("en") && !AlarmUtils.isNightTheme(preferences)) {
				explanationButton.setVisibility(View.VISIBLE);
				explanationText.setVisibility(View.VISIBLE);
				explanationButton.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					AlarmUtils.sendEmail(activity, getString(R.string.emailSubject_deviceAdd), getString(R.string.emailText_deviceAdd, getString(R.string.batteryHelpFeedback)));
				    }
				});
			    }
			} else if (xiaomiRadio.isChecked()) {                           //Xiaomi
			    stepCode = "0108";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "Xiaomi")));
			    solutionButton.setText(getString(R.string.batteryDevice, "Xiaomi"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/xiaomi#user-solution"));
				    startActivity(browser);
				}
			    });
			} else if (oppoRadio.isChecked()) {                             //Oppo
			    stepCode = "0109";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "Oppo")));
			    solutionButton.setText(getString(R.string.batteryDevice, "Oppo"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/oppo#explanation"));
				    startActivity(browser);
				}
			    });
			} else if (genericRadioB.isChecked()) {
			    stepCode = "0110";
			    messageSwitcher.setText(getString(R.string.manufacturerFeedback));
			    if (!MyAppClass.languageCode.equals("en") && !AlarmUtils.isNightTheme(preferences)) {
				explanationButton.setVisibility(View.VISIBLE);
				explanationText.setVisibility(View.VISIBLE);
				explanationButton.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					AlarmUtils.sendEmail(activity, getString(R.string.emailSubject_deviceAdd), getString(R.string.emailText_deviceAdd, getString(R.string.manufacturerFeedback)));
				    }
				});
			    }
			} else if (samsungRadio.isChecked()) {                          //Samsung
			    // Unlike the other device branches, this one formats batterySolutionLink with
			    // batterySolutionLink2 instead of the device-label string, and its code 0111 ends
			    // through the shared S-appending case.
			    stepCode = "0111";
			    messageSwitcher.setText(getString(R.string.batterySolutionLink, getString(R.string.batterySolutionLink2)));
			    solutionButton.setText(getString(R.string.batterySolutionLink2));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/samsung#user-solution"));
				    startActivity(browser);
				}
			    });
			} else if (onePlusRadio.isChecked()) {                          //OnePlus
			    // From here on, device codes carry the 0113 prefix and a suffix. They end through
			    // their own cases near the start and end of this switch, while secondary treats
			    // them together with 0104–0111.
			    stepCode = "0113OnePlus";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "One Plus")));
			    solutionButton.setText(getString(R.string.batteryDevice, "One Plus"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/oneplus#explanation"));
				    startActivity(browser);
				}
			    });
			} else if (meizuRadio.isChecked()) {                            //meizu
			    stepCode = "0113Meizu";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "Meizu")));
			    solutionButton.setText(getString(R.string.batteryDevice, "Meizu"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/meizu#user-solution"));
				    startActivity(browser);
				}
			    });
			} else if (wikoRadio.isChecked()) {                            //wiko
			    stepCode = "0113Wiko";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "Wiko")));
			    solutionButton.setText(getString(R.string.batteryDevice, "Wiko"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/wiko#user-solution"));
				    startActivity(browser);
				}
			    });
			} else if (vivoRadio.isChecked()) {                            //vivo
			    stepCode = "0113Vivo";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "Vivo")));
			    solutionButton.setText(getString(R.string.batteryDevice, "Vivo"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/vivo#explanation"));
				    startActivity(browser);
				}
			    });
			} else if (realmeRadio.isChecked()) {                            //realme
			    stepCode = "0113Realme";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "Realme")));
			    solutionButton.setText(getString(R.string.batteryDevice, "Realme"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/realme#user-solution"));
				    startActivity(browser);
				}
			    });
			} else if (blackviewRadio.isChecked()) {                            //blackview
			    stepCode = "0113Blackview";
			    messageSwitcher.setText(getString(R.string.batterySolution, getString(R.string.batteryDevice, "Blackview")));
			    solutionButton.setText(getString(R.string.batteryDevice, "Blackview"));
			    solutionButton.setVisibility(View.VISIBLE);
			    solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/blackview#user-solution"));
				    startActivity(browser);
				}
			    });
			} else if (otherRadio.isChecked()) {                            //Other
			    // 0112 sets no solution action; secondary then continues to the background hint at
			    // 0112B.
			    stepCode = "0112";
			    messageSwitcher.setText(getString(R.string.batteryHelpSomethingElse));
			}
			// Runs after every branch, even when no radio was checked: the title and secondary
			// come back, and primary is relabelled as a confirm button.
			titleText.setVisibility(View.VISIBLE);
			secondaryButton.setVisibility(View.VISIBLE);
			primaryButton.setText(getString(R.string.done));
			break;
		    case "0104":
		    case "0105":
		    case "0106":
		    case "0107":
		    case "0108":
		    case "0109":
		    case "0110":
		    case "0111":
                    case "0112":
                    case "0113":
                    case "0114":
			// Plain result and hint codes end by appending "S". For example, 0108 becomes 0108S,
			// which no case matches, so both buttons do nothing afterwards. 0113 and 0114 arrive
			// here through the secondary chain 0112B → 0114 → 0113.
			stepCode = stepCode + "S";
			showFinished();
			break;
                    case "0115":
                        // The code is marked as ended before the email is composed, so a second
                        // tap falls to the default instead of sending another email. Unlike the
                        // other end steps, this one leaves the buttons on screen.
                        stepCode = "0115S";
                        String model = Build.MODEL;
                        String sdkInt = Integer.toString(Build.VERSION.SDK_INT);
                        // If the package manager cannot find this app's own package, version keeps
                        // the value "0"; the exception is only printed.
                        String version = "0";
                        try {
                            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The body carries the device model, the SDK level and the app's
                        // versionName, in that order, as format arguments.
                        AlarmUtils.sendEmail(activity, getString(R.string.emailSubject_feedback), getString(R.string.emailText_feedback, model, sdkInt, version));

                        break;
		    // Help flow intro: primary moves to the autostart hint (0202).
		    case "0201":
			stepCode = "0202";
			messageSwitcher.setText(getString(R.string.autostart));
			titleText.setVisibility(View.VISIBLE);
			// Both buttons are set to a fixed 96 dp, replacing the wrap-content width the help
			// menu button gave them.
			primaryButton.setText(getString(R.string.done));
			secondaryButton.setText(getString(R.string.back));
			((LinearLayout.LayoutParams) primaryButton.getLayoutParams()).width = (int) AlarmUtils.dpToPx(96, activity);
			((LinearLayout.LayoutParams) secondaryButton.getLayoutParams()).width = (int) AlarmUtils.dpToPx(96, activity);
			break;
                    // Every help step except the intro and the feedback step ends when primary is
                    // pressed.
                    case "0202":
                    case "0203":
                    case "0204":
                    case "0205":
                        stepCode = stepCode + "S";
                        showFinished();
                        break;
                    case "0206":
                        // The same feedback email as 0115, but built from the alternate subject
                        // and text resources.
                        stepCode = "0206S";
                        String model2 = Build.MODEL;
                        String sdkInt2 = Integer.toString(Build.VERSION.SDK_INT);
                        String version2 = "0";
                        try {
                            version2 = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        AlarmUtils.sendEmail(activity, getString(R.string.emailSubject_feedbackAlt), getString(R.string.emailText_feedbackAlt, model2, sdkInt2, version2));

                        break;
                    // The manual intro (0301) and the settings-link step (0302) end directly; 0303
                    // moves on to the manufacturer hint instead.
                    case "0301":
                    case "0302":
                        stepCode = stepCode + "S";
                        showFinished();
                        break;
                    case "0303":
                        stepCode = "0304";
                        messageSwitcher.setText(getString(R.string.batteryHelpManufacturer));
                        titleText.setVisibility(View.VISIBLE);
                        break;
                    case "0304":
                    case "0305":
                    case "0306":
                        stepCode = stepCode + "S";
                        showFinished();
                        break;
                    case "0307":
                        // The third feedback email variant, which closes the manual flow.
                        stepCode = "0307S";
                        String model3 = Build.MODEL;
                        String sdkInt3 = Integer.toString(Build.VERSION.SDK_INT);
                        String version3 = "0";
                        try {
                            version3 = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        AlarmUtils.sendEmail(activity, getString(R.string.emailSubject_feedbackAlt2), getString(R.string.emailText_feedbackAlt2, model3, sdkInt3, version3));

                        break;
		    // The background hint from the start flow's "something else" chain ends here.
		    case "0112B":
			stepCode = "0112BS";
			showFinished();
			break;
                    case "0113Blackview":
                        stepCode = " 0113Blackview";
                        showFinished();
                        break;
                    case "0113Meizu":
                        stepCode = " 0113Meizu";
                        showFinished();
                        break;
                    case "0113Realme":
                        stepCode = " 0113Realme";
                        showFinished();
                        break;
                    // Reached by the initial "0" and by every code written when a step ends,
                    // leaving the screen unchanged.
                    default:
                        break;
                }
	    }
	});

	secondaryButton = view.findViewById(R.id.secondary_button);
	// From a device result, secondary drops to the "something else" path. From a hint step it
	// shows the next hint, and each hint chain ends at a feedback step where secondary is hidden.
	secondaryButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		switch (stepCode) {
		    case "0113OnePlus":
		    case "0113Vivo":
		    case "0113Wiko":
		    case "0104":
		    case "0105":
		    case "0106":
		    case "0107":
		    case "0108":
		    case "0109":
		    case "0110":
		    case "0111":
		    case "0113Blackview":
		    case "0113Meizu":
		    case "0113Realme":
			// Any device result leads to 0112 and hides that device's solution and email controls,
			// so they no longer show while the new message is on screen.
			stepCode = "0112";              //Other
			messageSwitcher.setText(getString(R.string.batteryHelpSomethingElse));
			solutionButton.setVisibility(View.GONE);
			explanationButton.setVisibility(View.GONE);
			explanationText.setVisibility(View.GONE);
			break;
		    // From the intro, secondary skips the manufacturer hint, goes straight to the device
		    // picker and hides itself, so only the confirm button remains.
		    case "0101":                                //Manufacturer
			stepCode = "0103";
			messageSwitcher.setVisibility(View.GONE);
			deviceGroup.setVisibility(View.VISIBLE);
			secondaryButton.setVisibility(View.GONE);
			primaryButton.setText(getString(R.string.batteryHelpDone));
			break;
		    case "0102":                                //Devices select
			// Same as 0101, except it also hides the title that 0102 revealed.
			stepCode = "0103";
			messageSwitcher.setVisibility(View.GONE);
			deviceGroup.setVisibility(View.VISIBLE);
			secondaryButton.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
			primaryButton.setText(getString(R.string.batteryHelpDone));
			break;
		    // The "something else" chain runs 0112 → 0112B → 0114 → 0113 → 0115, with one
		    // secondary press per step; primary ends the flow at any step before 0115.
		    case "0112":
			stepCode = "0112B";
			messageSwitcher.setText(getString(R.string.batteryHelpBackgrounds));
			break;
		    // The last hint hides secondary and lets primary size to its new label, so the only
		    // way on is the feedback email.
		    case "0113":
			stepCode = "0115";
			messageSwitcher.setText(getString(R.string.batteryHelpFeedback2));
			titleText.setVisibility(View.GONE);
			secondaryButton.setVisibility(View.GONE);
			primaryButton.setText(getString(R.string.emailModalOk));
			((LinearLayout.LayoutParams) primaryButton.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		    case "0114":
			stepCode = "0113";
			messageSwitcher.setText(getString(R.string.batteryHelpOtherwise));
			break;
		    // Permission branch of the help flow. Secondary from this step (0205) returns to the
		    // autostart step 0202 and hides startLayout again.
		    case "0201":
			stepCode = "0205";
                        messageSwitcher.setText(getString(R.string.permission));
			// The permission step shows startLayout again. Leaving for "0202" hides it, and showFinished
			// hides it too.
			startLayout.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			primaryButton.setText(getString(R.string.done));
			secondaryButton.setText(getString(R.string.back));
			((LinearLayout.LayoutParams) primaryButton.getLayoutParams()).width = (int) AlarmUtils.dpToPx(96, activity);
			((LinearLayout.LayoutParams) secondaryButton.getLayoutParams()).width = (int) AlarmUtils.dpToPx(96, activity);
			break;
		    // The autostart chain runs 0202 → 0204 → 0203 → 0206. At this step solutionButton
		    // opens the app's SettingsActivity.
		    case "0202":
			stepCode = "0204";
			messageSwitcher.setText(getString(R.string.autostartHelp));
			solutionButton.setText(getString(R.string.notificationSettings));
			solutionButton.setVisibility(View.VISIBLE);
			solutionButton.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				startActivity(new Intent(activity, SettingsActivity.class));
			    }
			});
			break;
		    // End of the autostart chain: the same feedback layout as 0113, finished by primary at
		    // 0206.
		    case "0203":
			stepCode = "0206";
			messageSwitcher.setText(getString(R.string.batteryHelpFeedback2));
			titleText.setVisibility(View.GONE);
			secondaryButton.setVisibility(View.GONE);
			primaryButton.setText(getString(R.string.emailModalOk));
			((LinearLayout.LayoutParams) primaryButton.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		    case "0204":
			// Hides the settings button left over from 0204, because this hint offers no action.
			stepCode = "0203";
			messageSwitcher.setText(getString(R.string.batteryHelpOtherwise));
			solutionButton.setVisibility(View.GONE);
			break;
		    case "0205":
			stepCode = "0202";
			messageSwitcher.setText(getString(R.string.autostart));
			startLayout.setVisibility(View.GONE);
			break;
		    case "0301":
        	    String manufacturer = Build.MANUFACTURER;

		    // Only for a manufacturer equal to the first listed value, or the second listed
		    // manufacturer together with the listed model (case ignored), does the step offer a
		    // button to the system settings; every other device gets a generic message at 0305.
		    if (("samsung".equalsIgnoreCase(manufacturer)) || (("lge".equalsIgnoreCase(manufacturer)) && ("nexus 5".equalsIgnoreCase(Build.MODEL)))) {              //Samsung or LG Nexus 5
			stepCode = "0302";
			messageSwitcher.setText(getString(R.string.batterySolutionLink));
			solutionButton.setText(getString(R.string.batterySolutionLink1));
			solutionButton.setVisibility(View.VISIBLE);
			solutionButton.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				// This action opens the platform screen that lists apps and their
				// battery-optimization exemption.
				startActivity(new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
			    }
			});
		    } else {
			stepCode = "0305";
			messageSwitcher.setText(getString(R.string.batteryHelpOtherDevice));
		    }
                    break;
		    case "0302":
			// Swaps the settings button for the intro text and hides the title. From 0303, primary
			// moves on to the manufacturer hint at 0304.
			stepCode = "0303";
			titleText.setVisibility(View.GONE);
			solutionButton.setVisibility(View.GONE);
			messageSwitcher.setText(getString(R.string.batteryHelpIntro));
			break;
		    case "0303":
		    case "0304":
			// Both the intro and the manufacturer hint fall back to the general "otherwise" hint,
			// and the title hidden on leaving 0302 is shown again.
			stepCode = "0306";
			messageSwitcher.setText(getString(R.string.batteryHelpOtherwise));
			titleText.setVisibility(View.VISIBLE);
			break;
		    case "0305":
			// The 0305 path never hid the title, so only the message changes.
			stepCode = "0306";
			messageSwitcher.setText(getString(R.string.batteryHelpOtherwise));
			break;
		    case "0306":
			// The manual flow ends with the same feedback layout as the other flows; primary at
			// 0307 sends the third email variant.
			stepCode = "0307";
			messageSwitcher.setText(getString(R.string.batteryHelpFeedback2));
			titleText.setVisibility(View.GONE);
			secondaryButton.setVisibility(View.GONE);
			primaryButton.setText(getString(R.string.emailModalOk));
			((LinearLayout.LayoutParams) primaryButton.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		    case "0112B":
			// Continues the "something else" chain from the background hint to the optimization
			// hint (0114).
			stepCode = "0114";
			messageSwitcher.setText(getString(R.string.batteryHelpOptimize));
			break;
		    default:
			break;
		}
	    }
	});

	startButton = view.findViewById(R.id.start_button);
	startButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Starts the battery flow at 0101. The labels are set here because an earlier flow may
		// have relabelled both buttons.
		stepCode = "0101";
		resultLayout.setVisibility(View.GONE);
		messageSwitcher.setText(getString(R.string.batteryHelpIntro));
		primaryButton.setText(getString(R.string.done));
		secondaryButton.setText(getString(R.string.back));
		detailLayout.setVisibility(View.VISIBLE);
		startLayout.setVisibility(View.GONE);
	    }
	});
	// These views are looked up after the listeners above are created; that works because the
	// listeners read the fields only when a button is clicked.
	deviceGroup = view.findViewById(R.id.manufacturer_rg);
	huaweiRadio = view.findViewById(R.id.huawei_rb);
	asusRadio = view.findViewById(R.id.asus_rb);
	lenovoRadio = view.findViewById(R.id.lenovo_rb);
	genericRadioA = view.findViewById(R.id.genericA_rb);
	xiaomiRadio = view.findViewById(R.id.xiaomi_rb);
	oppoRadio = view.findViewById(R.id.oppo_rb);
	genericRadioB = view.findViewById(R.id.genericB_rb);
	samsungRadio = view.findViewById(R.id.samsung_rb);
        onePlusRadio = view.findViewById(R.id.oneplus_rb);
        meizuRadio = view.findViewById(R.id.meizu_rb);
        wikoRadio = view.findViewById(R.id.wiko_rb);
        vivoRadio = view.findViewById(R.id.vivo_rb);
        realmeRadio = view.findViewById(R.id.realme_rb);
        blackviewRadio = view.findViewById(R.id.blackview_rb);
	otherRadio = view.findViewById(R.id.other_rb);

	helpButton = view.findViewById(R.id.help_button);
	helpButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Starts the help flow at 0201 and resets both widths to wrap content, undoing the 96 dp
		// that help steps set.
		stepCode = "0201";
		resultLayout.setVisibility(View.GONE);
		messageSwitcher.setText(getString(R.string.batteryHelpProcess));
		primaryButton.setText(getString(R.string.menuHelp));
		secondaryButton.setText(getString(R.string.permissionSettings));
		((LinearLayout.LayoutParams) primaryButton.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
		((LinearLayout.LayoutParams) secondaryButton.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
		detailLayout.setVisibility(View.VISIBLE);
		startLayout.setVisibility(View.GONE);
	    }
	});

	manualButton = view.findViewById(R.id.manual_button);
	manualButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Starts the manual flow at 0301. Unlike the other two menu buttons, it shows the title
		// from the first step.
		stepCode = "0301";
		resultLayout.setVisibility(View.GONE);
		messageSwitcher.setText(getString(R.string.batteryHelpOptimize));
		titleText.setVisibility(View.VISIBLE);
		primaryButton.setText(getString(R.string.done));
		secondaryButton.setText(getString(R.string.back));
		detailLayout.setVisibility(View.VISIBLE);
		startLayout.setVisibility(View.GONE);
	    }
	});

	// The theme index is stored as an int, with 6 used when the key is missing. A value outside
	// 1–8 reaches the default case and keeps the layout's own colors.
	int themeColor = preferences.getInt("com.fux.alarmclock.themeColor", 6);

	View line1 = view.findViewById(R.id.message_separator); //Add fancy line
	View line2 = view.findViewById(R.id.message_separator2); //Add fancy line

	// Cases 1–4 only recolor the menu button texts and tint the two step buttons. Cases 5–8 also
	// color both separator lines, set the step buttons' text color, and give solutionButton its
	// own text color and ripple background.
	switch (themeColor) {
	    case 1:                 //Amber
		startButton.setTextColor(ContextCompat.getColor(activity, R.color.amberButtonText));
		helpButton.setTextColor(ContextCompat.getColor(activity, R.color.amberButtonText));
		manualButton.setTextColor(ContextCompat.getColor(activity, R.color.amberButtonText));
		primaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.amberAccent)));
		secondaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.amberAccent)));
		break;
	    case 2:                 //Teal
		startButton.setTextColor(ContextCompat.getColor(activity, R.color.tealButtonText));
		helpButton.setTextColor(ContextCompat.getColor(activity, R.color.tealButtonText));
		manualButton.setTextColor(ContextCompat.getColor(activity, R.color.tealButtonText));
		primaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.tealAccent)));
		secondaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.tealAccent)));
		break;
	    case 3:                 //Purple
		startButton.setTextColor(ContextCompat.getColor(activity, R.color.purpleButtonText));
		helpButton.setTextColor(ContextCompat.getColor(activity, R.color.purpleButtonText));
		manualButton.setTextColor(ContextCompat.getColor(activity, R.color.purpleButtonText));
		primaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.purpleAccent)));
		secondaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.purpleAccent)));
		break;
	    case 4:                 //Blue
		startButton.setTextColor(ContextCompat.getColor(activity, R.color.blueButtonText));
		helpButton.setTextColor(ContextCompat.getColor(activity, R.color.blueButtonText));
		manualButton.setTextColor(ContextCompat.getColor(activity, R.color.blueButtonText));
		primaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.blueAccent)));
		secondaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.blueAccent)));
		break;
	    case 5:                     //Twilight
		startButton.setTextColor(ContextCompat.getColor(activity, R.color.twilightButtonText));
		helpButton.setTextColor(ContextCompat.getColor(activity, R.color.twilightButtonText));
		manualButton.setTextColor(ContextCompat.getColor(activity, R.color.twilightButtonText));
		line1.setBackgroundColor(ContextCompat.getColor(activity, R.color.twilightTextSecondary));
		line2.setBackgroundColor(ContextCompat.getColor(activity, R.color.twilightTextSecondary));
		primaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.twilightAccent)));
		secondaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.twilightAccent)));
		primaryButton.setTextColor(ContextCompat.getColor(activity, R.color.twilightColorPrimary));
		secondaryButton.setTextColor(ContextCompat.getColor(activity, R.color.twilightColorPrimary));
		solutionButton.setTextColor(ContextCompat.getColor(activity, R.color.yesBrightGreen));
		solutionButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.twilight_button_ripple_accent));
		break;
	    case 6:                     //Nighttime
		startButton.setTextColor(ContextCompat.getColor(activity, R.color.nighttimeTextSecondary));
		helpButton.setTextColor(ContextCompat.getColor(activity, R.color.nighttimeTextSecondary));
		manualButton.setTextColor(ContextCompat.getColor(activity, R.color.nighttimeTextSecondary));
		line1.setBackgroundColor(ContextCompat.getColor(activity, R.color.nighttimeSecondary));
		line2.setBackgroundColor(ContextCompat.getColor(activity, R.color.nighttimeSecondary));
		primaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.nighttimeTextSecondary)));
		secondaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.nighttimeTextSecondary)));
		primaryButton.setTextColor(ContextCompat.getColor(activity, R.color.nighttimeTextPrimary));
		secondaryButton.setTextColor(ContextCompat.getColor(activity, R.color.nighttimeTextPrimary));
		solutionButton.setTextColor(ContextCompat.getColor(activity, R.color.yesBrightGreen));
		solutionButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.nighttime_button_ripple_accent));
		break;
	    case 7:                     //Alpha
		startButton.setTextColor(ContextCompat.getColor(activity, R.color.alphaAccent));
		helpButton.setTextColor(ContextCompat.getColor(activity, R.color.alphaAccent));
		manualButton.setTextColor(ContextCompat.getColor(activity, R.color.alphaAccent));
		line1.setBackgroundColor(ContextCompat.getColor(activity, R.color.alphaControl));
		line2.setBackgroundColor(ContextCompat.getColor(activity, R.color.alphaControl));
		primaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.alphaAccent)));
		secondaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.alphaAccent)));
		primaryButton.setTextColor(ContextCompat.getColor(activity, R.color.twilightColorPrimary));
		secondaryButton.setTextColor(ContextCompat.getColor(activity, R.color.twilightColorPrimary));
		solutionButton.setTextColor(ContextCompat.getColor(activity, R.color.yesBrightGreen));
		solutionButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.alpha_button_ripple_accent));
		break;
	    case 8:                     //OLED
		startButton.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
		helpButton.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
		manualButton.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
		line1.setBackgroundColor(ContextCompat.getColor(activity, R.color.oledSecondary));
		line2.setBackgroundColor(ContextCompat.getColor(activity, R.color.oledSecondary));
		primaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.oledAccent)));
		secondaryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.oledAccent)));
		primaryButton.setTextColor(ContextCompat.getColor(activity, R.color.twilightColorPrimary));
		secondaryButton.setTextColor(ContextCompat.getColor(activity, R.color.twilightColorPrimary));
		solutionButton.setTextColor(ContextCompat.getColor(activity, R.color.yesBrightGreen));
		solutionButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.oled_button_ripple_accent));
		break;
	    default:
		break;
	}

	// Night theme only: all fifteen picker radios take the theme's text color as their button
	// tint, and they also switch to bold when isLocaleExcluded returns true.
	if (AlarmUtils.isNightTheme(preferences)) {
	    ColorStateList colorStateList = ContextCompat.getColorStateList(activity, AlarmUtils.getTextColorForTheme(preferences));
	    asusRadio.setButtonTintList(colorStateList);
	    genericRadioB.setButtonTintList(colorStateList);
	    huaweiRadio.setButtonTintList(colorStateList);
	    lenovoRadio.setButtonTintList(colorStateList);
	    oppoRadio.setButtonTintList(colorStateList);
	    otherRadio.setButtonTintList(colorStateList);
	    samsungRadio.setButtonTintList(colorStateList);
	    onePlusRadio.setButtonTintList(colorStateList);
	    meizuRadio.setButtonTintList(colorStateList);
	    wikoRadio.setButtonTintList(colorStateList);
	    vivoRadio.setButtonTintList(colorStateList);
	    realmeRadio.setButtonTintList(colorStateList);
	    blackviewRadio.setButtonTintList(colorStateList);
	    xiaomiRadio.setButtonTintList(colorStateList);
	    genericRadioA.setButtonTintList(colorStateList);
	    if (AlarmUtils.isLocaleExcluded()) {
		asusRadio.setTypeface(null, Typeface.BOLD);
		genericRadioB.setTypeface(null, Typeface.BOLD);
		huaweiRadio.setTypeface(null, Typeface.BOLD);
		lenovoRadio.setTypeface(null, Typeface.BOLD);
		oppoRadio.setTypeface(null, Typeface.BOLD);
		otherRadio.setTypeface(null, Typeface.BOLD);
		samsungRadio.setTypeface(null, Typeface.BOLD);
		onePlusRadio.setTypeface(null, Typeface.BOLD);
		meizuRadio.setTypeface(null, Typeface.BOLD);
		wikoRadio.setTypeface(null, Typeface.BOLD);
		vivoRadio.setTypeface(null, Typeface.BOLD);
		realmeRadio.setTypeface(null, Typeface.BOLD);
		blackviewRadio.setTypeface(null, Typeface.BOLD);
		xiaomiRadio.setTypeface(null, Typeface.BOLD);
		genericRadioA.setTypeface(null, Typeface.BOLD);
	    }
	}
	// Both conditions match the night layout, which is the one inflated when isNightTheme is true,
	// so save_textView is looked up only there.
	if (AlarmUtils.isNightTheme(preferences) && AlarmUtils.isLocaleExcluded()) {
	TextView saveText = view.findViewById(R.id.save_textView);
	saveText.setTypeface(null, Typeface.BOLD);
	}
        return view;
    }

    /**
     * Reads view fields, so it needs onCreateView to have run. resultLayout being GONE is the
     * in-flow test because every menu button hides it.
     */
    public void handleBack() {      //Returns to the start menu, or to the alarm list when already there
	if (resultLayout.getVisibility() == View.GONE) {
	    // Hides every step control a flow may have shown. stepCode is left unchanged because each
	    // menu button writes its own starting code before the next flow.
	    detailLayout.setVisibility(View.GONE);
	    deviceGroup.setVisibility(View.GONE);
	    solutionButton.setVisibility(View.GONE);
	    explanationButton.setVisibility(View.GONE);
	    explanationText.setVisibility(View.GONE);
	    titleText.setVisibility(View.GONE);
	    // Restores the header text that showFinished replaced. The text size showFinished set is kept.
	    titleText.setText(getString(R.string.batterySetupModalHeader));
	    // Shows again the views that showFinished or the picker hid, so the next flow starts with
	    // both buttons and the message view on screen.
	    primaryButton.setVisibility(View.VISIBLE);
	    secondaryButton.setVisibility(View.VISIBLE);
	    messageSwitcher.setVisibility(View.VISIBLE);
	    resultLayout.setVisibility(View.VISIBLE);
	} else {
	    Intent intent = new Intent(activity, AlarmListActivityMaterial.class);
	    // NEW_TASK together with CLEAR_TASK makes the alarm list the root of a fresh task, ending
	    // the current task's activities; the scene-transition bundle animates the switch.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
	}
    }
}
