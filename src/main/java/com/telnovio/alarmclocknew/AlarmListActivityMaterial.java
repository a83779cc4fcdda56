/*
 * Hosts the alarm list screen. onCreate reads the theme number from the default shared preferences
 * and uses it to pick the layout, toolbar colors, drawer colors and drawer section title styles.
 * It then shows the AlarmListFragment as the only page of a ViewPager with tabs, and wires up a
 * navigation drawer whose items open other screens and external pages, share the app, send
 * feedback or show the subscribe dialog. Each onResume creates a new BillingManager and connects
 * it: a not-subscribed result swaps in the free drawer menu, and a newly seen purchase token shows
 * a one-time thank-you dialog. onStart may blink the drawer or settings icon as a tip, and opening
 * the drawer or the overflow menu records that in preferences and ends the drawer-icon blink.
 */
package com.telnovio.alarmclocknew;

import billing.BillingManager;
import analytics.HitBuilders;
import analytics.implementation.AnalyticsConfig;
import ads.AdsSdkInitializer;
import ads.InterstitialAdManager;
import app.upgrade.UpgradeDialogFragment;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.transition.Explode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.safedk.android.utils.Logger;
import com.telnovio.alarmclocknew.stopwatch.UI.StopwatchTimerActivity;

public class AlarmListActivityMaterial extends AppCompatActivity implements AlarmListFragment.AlarmListFragmentListener{
	AnalyticsConfig tracker;
	SharedPreferences preferences;
	AlarmListFragment listFragment;
	NavigationView navigationView;
	FragmentPagerAdapter pagerAdapter;
	private DrawerLayout drawerLayout;
	Menu optionsMenu;
	/**
	 * iconBlinkOn picks the color of the next blink tick, true for the theme's light color and
	 * false for white, and both blink loops flip it. blinkAllowed is cleared when the drawer or
	 * the overflow menu opens, which stops the drawer-icon loop once it is back to white.
	 */
	boolean iconBlinkOn, blinkAllowed;
	BillingManager subscriptionManager;
	Toolbar toolbar;
	/**
	 * This is the only handler blinkMenuIcon posts to, which lets onStop cancel that loop with
	 * removeCallbacksAndMessages. blinkActionBarIcon makes its own Handler, so onStop does not
	 * cancel that loop.
	 */
	private final Handler menuBlinkHandler = new Handler();
	/**
	 * Returns the toolbar looked up in onCreate. It is null before onCreate runs or when the
	 * chosen layout has no toolbar_actionbar view.
	 */
	Toolbar getToolbar() {
		return toolbar;
	}

	// Logs the call before starting the activity.
	public static void startActivityWithLog(Context context, Intent intent, Bundle options) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent, options);
	}

	// Logs the call before starting the activity.
	public static void startActivityWithLog(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

	@Override
	public void openAlarm(int alarmId) {
		Intent openAlarmIntent;
		if (alarmId != (-20)) {
			if (!listFragment.editMode) {
				openAlarmIntent = new Intent(AlarmListActivityMaterial.this, AlarmActivity.class);
				openAlarmIntent.putExtra("com.fux.alarmclock.alarm_id", alarmId);
				startActivityWithLog(AlarmListActivityMaterial.this, openAlarmIntent, ActivityOptions
						.makeSceneTransitionAnimation(AlarmListActivityMaterial.this).toBundle());
			}
		} else {
			openAlarmIntent = new Intent(AlarmListActivityMaterial.this, AlarmActivity.class);
			startActivityWithLog(AlarmListActivityMaterial.this, openAlarmIntent, ActivityOptions
					.makeSceneTransitionAnimation(AlarmListActivityMaterial.this).toBundle());
		}
	}

	@Override
	public void onSubscribeClicked() {
		showSubscribeDialog();
	}

	/**
	 * Shows UpgradeDialogFragment under the tag "subscribeDialog". Both the fragment's subscribe
	 * callback and the drawer's subscribe item reach it.
	 */
	void showSubscribeDialog(){
		FragmentManager fm = getSupportFragmentManager();
		// Create and show the dialog.
		UpgradeDialogFragment newFragment = UpgradeDialogFragment.newInstance(false, false);
		newFragment.show(fm,  "subscribeDialog");
	}

	/**
	 * Passed as the startConnection callback in onResume. The subscription status is queried only
	 * when the connection succeeded, so a failed connection leaves the drawer menu as it was
	 * inflated.
	 */
	private void requestSubscriptionStatus(boolean success) {
		if (success) {
			subscriptionManager.querySubscriptionStatus(this::onSubscriptionStatus);
		}
	}

	/**
	 * A false result swaps the drawer to the free menu. A true result with an active purchase
	 * compares its token to the one stored under "showedSuccessMessageForToken" (default "---").
	 * Only a different token is stored, and then the thank-you dialog and an analytics event
	 * follow. Example: stored "---" and token "abc" leads to the dialog and stores "abc"; the next
	 * resume with "abc" does nothing.
	 */
	private void onSubscriptionStatus(boolean b) {
		if (!b) {
			// runOnUiThread makes the menu change run on the UI thread, whatever thread
			// BillingManager calls back on.
			runOnUiThread(this::resetMenu);
		}
		if (b && (subscriptionManager.getSession().getActivePurchase() != null && !preferences.getString("showedSuccessMessageForToken", "---").equals(subscriptionManager.getSession().getActivePurchase().getPurchaseToken()))) {
			// The token is saved before the dialog is shown, so a repeated callback for the same
			// purchase does not show the dialog a second time.
			preferences.edit().putString("showedSuccessMessageForToken", subscriptionManager.getSession().getActivePurchase().getPurchaseToken()).apply();
			showSuccessDialogOnUi();
			AlarmUtils.logAnalyticsEvent("billing_flow_category", "subscribe_to_help_improve_app_message_B", "thank_you_notification", tracker);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer. Only with the drawer closed does it end the billing
		// connection, destroy interstitial ads and fall through to the default back handling.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView)) {
			drawerLayout.closeDrawers();
		} else {
			subscriptionManager.getSession().endConnection();
			InterstitialAdManager.destroyAds();
			super.onBackPressed();
		}
	}

	/**
	 * Replaces the whole drawer menu with the free-user menu, which drops the items inflated from
	 * activity_main_drawer in onCreate.
	 */
	private void resetMenu() {
		navigationView.getMenu().clear();
		navigationView.inflateMenu(R.menu.activity_main_drawer_free);
	}

	private void showSuccessDialogOnUi() {
		runOnUiThread(this::showSuccessDialog);
	}

	private void showSuccessDialog() {
		// The single OK button calls dismissDialog, and null is passed as the last argument.
		AlarmUtils.showThemedAlertDialog(
				getString(R.string.thank_you_title), getString(R.string.thank_you_msg),
				getString(R.string.ok), this, preferences, AlarmListActivityMaterial::dismissDialog, null);
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tracker = ((MyAppClass) getApplication()).getTracker();
		HitBuilders.create().newScreenView("/AlarmListActivityMaterial").send(tracker);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// "alertScreenIsOpen" is reset to false each time this screen is created.
		preferences.edit().putBoolean("alertScreenIsOpen", false).apply();
		blinkAllowed = true;
		listFragment = new AlarmListFragment();
		// The theme number comes from "com.fux.alarmclock.themeColor" and defaults to 6. Values 1
		// to 8 select the layout, toolbar and drawer styling below; any other value matches no
		// case in those switches.
		int themeId = preferences.getInt("com.fux.alarmclock.themeColor", 6);
		// The theme and window transition features are set before super.onCreate and
		// setContentView, because requestFeature throws once content has been added.
		setTheme(AlarmUtils.getThemeStyle(preferences));
		this.getWindow().setAllowEnterTransitionOverlap(true);
		this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		this.getWindow().setExitTransition(new Explode());
		this.getWindow().setEnterTransition(new Explode());
		super.onCreate(savedInstanceState);
		switch(themeId){
			case 1:
				setContentView(R.layout.activity_main_1);
				break;
			case 2:
				setContentView(R.layout.activity_main_2);
				break;
			case 3:
				setContentView(R.layout.activity_main_3);
				break;
			case 4:
				setContentView(R.layout.activity_main_4);
				break;
			case 5:
				setContentView(R.layout.activity_main_5);
				break;
			case 6:
				setContentView(R.layout.activity_main_6);
				break;
			case 7:
				setContentView(R.layout.activity_main_7);
				break;
			case 8:
				setContentView(R.layout.activity_main_8);
				break;
		}

		// The toolbar is optional: if the layout has none, the action bar setup is skipped. When
		// present, the home-as-up icon is the menu icon, and onOptionsItemSelected opens the
		// drawer from it.
		toolbar = findViewById(R.id.toolbar_actionbar);
		if (toolbar != null) {
			int primaryColor;
			this.setSupportActionBar(toolbar);
			ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp);
			toolbar.setTitle(R.string.app_name);
			switch(themeId){
				case 1:
					primaryColor = ContextCompat.getColor(this, R.color.theme1_primary);
					toolbar.setBackgroundColor(primaryColor);
					toolbar.setPopupTheme(R.style.MyToolBarPopupTheme1);
					break;
				case 2:
					primaryColor = ContextCompat.getColor(this, R.color.theme2_primary);
					toolbar.setBackgroundColor(primaryColor);
					toolbar.setPopupTheme(R.style.MyToolBarPopupTheme1);
					break;
				case 3:
					primaryColor = ContextCompat.getColor(this, R.color.theme3_primary);
					toolbar.setBackgroundColor(primaryColor);
					toolbar.setPopupTheme(R.style.MyToolBarPopupTheme1);
					break;
				case 4:
					primaryColor = ContextCompat.getColor(this, R.color.theme4_primary);
					toolbar.setBackgroundColor(primaryColor);
					toolbar.setPopupTheme(R.style.MyToolBarPopupTheme1);
					break;
				case 5:
					primaryColor = ContextCompat.getColor(this, R.color.theme5_primary);
					toolbar.setBackgroundColor(primaryColor);
					// Themes 5 to 8 also get the dark overlay and a white title through
					// applyDarkToolbarStyle, while themes 1 to 4 only change the background color
					// and popup theme.
					applyDarkToolbarStyle(toolbar);
					toolbar.setPopupTheme(R.style.MyToolBarPopupTheme3);
					break;
				case 6:
					primaryColor = ContextCompat.getColor(this,  R.color.theme6_primary);
					toolbar.setBackgroundColor(primaryColor);
					applyDarkToolbarStyle(toolbar);
					toolbar.setPopupTheme(R.style.MyToolBarPopupTheme2);
					break;
				case 7:
					primaryColor = ContextCompat.getColor(this,  R.color.theme7_primary);
					toolbar.setBackgroundColor(primaryColor);
					applyDarkToolbarStyle(toolbar);
					toolbar.setPopupTheme(R.style.MyToolBarPopupTheme5);
					break;
				case 8:
					primaryColor = ContextCompat.getColor(this,  R.color.theme8_primary);
					toolbar.setBackgroundColor(primaryColor);
					applyDarkToolbarStyle(toolbar);
					toolbar.setPopupTheme(R.style.MyToolBarPopupTheme4);
					break;
				default:
					break;
			}
			// setSupportActionBar runs a second time, after the colors and popup theme have been
			// applied.
			setSupportActionBar(toolbar);
		}
		// The blink loops start with iconBlinkOn true, so their first tick applies the light
		// color.
		iconBlinkOn = true;

		ViewPager newViewPager = findViewById(R.id.pager);
		// The adapter gets the same listFragment instance created above, so the fragment openAlarm
		// checks for edit mode is the one the pager shows.
		pagerAdapter = new AlarmPagerAdapter(getSupportFragmentManager(), this, listFragment);
		newViewPager.setAdapter(pagerAdapter);
		TabLayout slidingTabLayout = findViewById(R.id.tabs);
		slidingTabLayout.setupWithViewPager(newViewPager);


		// On tablets the stored orientation is inverted. A stored portrait value, which is also
		// the default, requests landscape, and any other value requests portrait. On phones
		// portrait is always requested, and an IllegalStateException from that call is swallowed.
		if (getResources().getBoolean(R.bool.is_tablet)) {
			int orientation = preferences.getInt("com.fux.alarmclock.tabletOrientation", Configuration.ORIENTATION_PORTRAIT);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}else{
			try {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (IllegalStateException e) {
			}
		}
		drawerLayout = findViewById(R.id.drawer_layout);
		navigationView = findViewById(R.id.nv);
		// The drawer starts with the full menu. resetMenu may later swap it for the free menu
		// after the billing check.
		navigationView.inflateMenu(R.menu.activity_main_drawer);

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				// The drawer closes before every item's action, and the listener returns true for
				// every item, including ids matching no case.
				drawerLayout.closeDrawers();
				Intent intent;
				switch(menuItem.getItemId()){
					case R.id.settings:
						intent = new Intent(AlarmListActivityMaterial.this, SettingsActivity.class);
						startActivityWithLog(AlarmListActivityMaterial.this, intent, ActivityOptions
								.makeSceneTransitionAnimation(AlarmListActivityMaterial.this).toBundle());
						break;
					case R.id.stopwatch:
						intent = new Intent(AlarmListActivityMaterial.this, StopwatchTimerActivity.class);
						startActivityWithLog(AlarmListActivityMaterial.this, intent, ActivityOptions
								.makeSceneTransitionAnimation(AlarmListActivityMaterial.this).toBundle());
						break;
					case R.id.fall_asleep:
						intent = new Intent(AlarmListActivityMaterial.this, FallAsleepActivity.class);
						startActivityWithLog(AlarmListActivityMaterial.this, intent, ActivityOptions
								.makeSceneTransitionAnimation(AlarmListActivityMaterial.this).toBundle());
						break;
					case R.id.troubleshooting:
						intent = new Intent(AlarmListActivityMaterial.this, TroubleshootingActivity.class);
						startActivityWithLog(AlarmListActivityMaterial.this, intent, ActivityOptions
								.makeSceneTransitionAnimation(AlarmListActivityMaterial.this).toBundle());
						break;
					case R.id.faq:
						intent = new Intent(AlarmListActivityMaterial.this, FaqActivity.class);
						startActivityWithLog(AlarmListActivityMaterial.this, intent, ActivityOptions
								.makeSceneTransitionAnimation(AlarmListActivityMaterial.this).toBundle());
						break;
					case R.id.read_tips:
						// The read-tips flag is stored before the external page is opened.
						preferences.edit().putBoolean("isUserCLickedOnReadTipsInDrawer", true).apply();
						startActivityWithLog(AlarmListActivityMaterial.this,
								new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account/")));
						break;
					case R.id.subscribe:
						showSubscribeDialog();
						break;
					case R.id.share_this_app:
						AlarmUtils.shareText(AlarmListActivityMaterial.this, getResources().getString(R.string.share_this_app), getResources().getString(R.string.share_this_app_long));
						break;
					case R.id.send_feedback:
						AlarmUtils.sendFeedbackEmail(AlarmListActivityMaterial.this);
						break;
					case R.id.privacy_policy: {
						String url;
						// equals is called on MyAppClass.languageCode, so it must be non-null when
						// this item or the terms item is picked. "fr" selects the French page and
						// any other code selects the other page.
						if (MyAppClass.languageCode.equals("fr")) {
							url = "https://www.iubenda.com/privacy-policy/1000001";
						} else {
							url = "https://www.iubenda.com/privacy-policy/1000002";
						}
						startActivityWithLog(AlarmListActivityMaterial.this, new  Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						break;
					}
					case R.id.terms: {
						String url;
						if (MyAppClass.languageCode.equals("fr")) {
							url = "https://www.iubenda.com/conditions-generales/1000001";
						} else {
							url = "https://www.iubenda.com/terms-and-conditions/1000002";
						}
						startActivityWithLog(AlarmListActivityMaterial.this, new  Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						break;
					}

				}
				return true;
			}
		});

		// Themes 1 to 4 share the shadow background, while 5 to 8 each use their own background
		// color. Every theme from 1 to 8 gets its own icon tint selector.
		switch(themeId) {
			case 1:
				navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.shadow));
				navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.drawer_color_selector_1));
				break;
			case 2:
				navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.shadow));
				navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.drawer_color_selector_2));
				break;
			case 3:
				navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.shadow));
				navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.drawer_color_selector_3));
				break;
			case 4:
				navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.shadow));
				navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.drawer_color_selector_4));
				break;
			case 5:
				navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.theme5_background));
				navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.drawer_color_selector_5));
				break;
			case 6:
				navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.theme6_background));
				navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.drawer_color_selector_6));
				break;
			case 7:
				navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.theme7_background));
				navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.drawer_color_selector_7));
				break;
			case 8:
				navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.theme8_background));
				navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.drawer_color_selector_8));
				break;
		}

		// The four section headers get the theme's text appearance through styleMenuItemTitle.
		Menu menu = navigationView.getMenu();
		styleMenuItemTitle(menu.findItem(R.id.drawer_section_2));
		styleMenuItemTitle(menu.findItem(R.id.drawer_section_3));
		styleMenuItemTitle(menu.findItem(R.id.drawer_section_1));
		styleMenuItemTitle(menu.findItem(R.id.drawer_section_4));

		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Opening the drawer counts as having seen the overflow tip. The stored flag makes
				// shouldShowOverflowTip false on later starts, and clearing blinkAllowed ends the
				// running drawer-icon loop.
				preferences.edit().putBoolean("isUserClickedOnOverflow", true).apply();
				blinkAllowed = false;
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});


	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept for blinkMenuIcon. Until this runs, optionsMenu is null and a settings
		// blink tick ends without re-posting.
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Only the support action bar's menu sets the overflow flag and stops the blink.
		if (featureId == AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR && menu != null) {
			preferences.edit().putBoolean("isUserClickedOnOverflow", true).apply();
			blinkAllowed = false;
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				// The home button, shown as the menu icon, opens the drawer from the start edge.
				drawerLayout.openDrawer(Gravity.START);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the ads SDK can still be initialized, that happens first. Otherwise an interstitial
		// is loaded only when shouldShowInterstitial allows it.
		if (AdsSdkInitializer.canLoadAds()) {
			InterstitialAdManager.lastStatus = "init_sdk";
			AdsSdkInitializer.initializeFromActivity(this, preferences);
		} else if (InterstitialAdManager.shouldShowInterstitial(getApplicationContext(), preferences)) {
			InterstitialAdManager.loadInterstitial(getApplicationContext(), preferences);
		}
		// A new BillingManager is made on every resume, and back ends its connection before this
		// screen closes.
		subscriptionManager = new BillingManager(getApplicationContext());
		subscriptionManager.startConnection(this::requestSubscriptionStatus);
	}

	private boolean shouldShowOverflowTip() {
		// Both tips require a non-null language code. The numbers passed to hasElapsedDays are kept
		// as they are.
		return !preferences.getBoolean("isUserClickedOnOverflow", false) && MyAppClass.languageCode != null && AlarmUtils.hasElapsedDays(3, AlarmListActivityMaterial.this, true) ;
	}


	/**
	 * True only while "isUserClickedOnSettings" is unset, languageCode is non-null and
	 * hasElapsedDays(6, this, true) holds.
	 */
	private boolean shouldShowSettingsTip() {
		return !preferences.getBoolean("isUserClickedOnSettings", false ) && MyAppClass.languageCode != null && AlarmUtils.hasElapsedDays(6, AlarmListActivityMaterial.this, true) ;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// At most one tip runs per start, and the overflow tip wins. The settings-icon blink
		// starts only when the overflow tip is not due, and a NullPointerException from either is
		// swallowed.
		if(shouldShowOverflowTip()){
			try {
				blinkActionBarIcon();
			} catch (NullPointerException e) {}
		} else if ( shouldShowSettingsTip()) {
			try {
				blinkMenuIcon();
			} catch (NullPointerException e) {
			}
		}

	}

	@Override
	protected void onStop() {
		// Cancels the settings-icon loop so its runnable stops re-posting itself while the screen
		// is stopped.
		menuBlinkHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	/**
	 * Every 300 ms the home indicator alternates between the theme's light color and white. Themes
	 * 2 to 8 use their own light color, and any other value uses theme 1's. After a light frame
	 * the next tick is always posted, but after a white frame it is posted only while blinkAllowed
	 * is true, so the loop always ends on white. Example: light at 300 ms, white at 600 ms, then
	 * it stops if the drawer was opened in between.
	 */
	private void blinkActionBarIcon(){
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final int theme = preferences.getInt("com.fux.alarmclock.themeColor", 6);
				int colorId = R.color.theme1_primary_light;
				switch(theme){
					case 2:
						colorId = R.color.theme2_primary_light;
						break;
					case 3:
						colorId = R.color.theme3_primary_light;
						break;
					case 4:
						colorId = R.color.theme4_primary_light;
						break;
					case 5:
						colorId = R.color.theme5_primary_light;
						break;
					case 6:
						colorId = R.color.theme6_primary_light;
						break;
					case 7:
						colorId = R.color.theme7_primary_light;
						break;
					case 8:
						colorId = R.color.theme8_primary_light;
						break;
					default:
						break;
				}
				final int finalColorId = colorId;

				final ActionBar ab;
				Drawable d;
				if (iconBlinkOn) {
					ab = getSupportActionBar();
					d = ContextCompat.getDrawable(AlarmListActivityMaterial.this, R.drawable.ic_menu_white_36dp);
					// Each tick loads a fresh drawable and tints the whole icon with SRC_IN.
					d.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(AlarmListActivityMaterial.this, finalColorId), PorterDuff.Mode.SRC_IN));
					if(ab != null){
						ab.setHomeAsUpIndicator(d);
					}
					iconBlinkOn = false;
					handler.postDelayed(this, 300);
				} else {
					ab = getSupportActionBar();
					d = ContextCompat.getDrawable(AlarmListActivityMaterial.this, R.drawable.ic_menu_white_36dp);
					d.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(AlarmListActivityMaterial.this, android.R.color.white), PorterDuff.Mode.SRC_IN));
					ab.setHomeAsUpIndicator(d);
					iconBlinkOn = true;
					// This is the only exit from the loop, and it is reached right after white was
					// applied.
					if(blinkAllowed) {
						handler.postDelayed(this, 300);
					}
				}
			}
		}, 300);
	}

	/**
	 * Alternates the settings icon in the options menu every 300 ms. It keeps going while the
	 * screen is started and optionsMenu is set, and blinkAllowed does not stop it.
	 */
	private void blinkMenuIcon(){
		// Earlier posts are removed so that repeated onStart calls never run two settings-icon
		// loops on the same handler.
		menuBlinkHandler.removeCallbacksAndMessages(null);
		menuBlinkHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With no options menu the runnable returns without re-posting, which ends the
				// loop.
				if(optionsMenu != null) {
					MenuItem menuItem = optionsMenu.findItem(R.id.settings);
					Drawable menuItemIcon;

					// A missing settings item makes getIcon throw on a null item, and returning
					// here ends the loop.
					try {
						menuItemIcon = menuItem.getIcon();
					} catch(NullPointerException e){
						return;
					}
					final int theme = preferences.getInt("com.fux.alarmclock.themeColor", 6);
					int colorId = R.color.theme1_primary_light;
					switch(theme){
						case 2:
							colorId = R.color.theme2_primary_light;
							break;
						case 3:
							colorId = R.color.theme3_primary_light;
							break;
						case 4:
							colorId = R.color.theme4_primary_light;
							break;
						case 5:
							colorId = R.color.theme5_primary_light;
							break;
						case 6:
							colorId = R.color.theme6_primary_light;
							break;
						case 7:
							colorId = R.color.theme7_primary_light;
							break;
						case 8:
							colorId = R.color.theme8_primary_light;
							break;
						default:
							break;
					}
					final int finalColorId = colorId;
					if (iconBlinkOn) {
						menuItemIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(AlarmListActivityMaterial.this, finalColorId), PorterDuff.Mode.SRC_IN));
						menuItem.setIcon(menuItemIcon);
						iconBlinkOn = false;
					} else {
						menuItemIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(AlarmListActivityMaterial.this, android.R.color.white), PorterDuff.Mode.SRC_IN));
						menuItem.setIcon(menuItemIcon);
						iconBlinkOn = true;
					}
					// The loop re-posts on every tick and ignores blinkAllowed; it ends only
					// through the null checks above or onStop.
					menuBlinkHandler.postDelayed(this, 300);
				}
			}
		}, 300);



	}

	/**
	 * Wraps the title in a SpannableString and spans the theme's TextAppearanceSpan over its full
	 * length. Themes 2 to 8 have their own style, and any other value uses DrawerMenuTextStyle0.
	 */
	private void styleMenuItemTitle(MenuItem item) {
		SpannableString s = new SpannableString(item.getTitle());
		final int theme = preferences.getInt("com.fux.alarmclock.themeColor", 6);
		int style = R.style.DrawerMenuTextStyle0;
		switch(theme){
			case 2:
				style = R.style.DrawerMenuTextStyle2;
				break;
			case 3:
				style = R.style.DrawerMenuTextStyle3;
				break;
			case 4:
				style = R.style.DrawerMenuTextStyle4;
				break;
			case 5:
				style = R.style.DrawerMenuTextStyle5;
				break;
			case 6:
				style = R.style.DrawerMenuTextStyle6;
				break;
			case 7:
				style = R.style.DrawerMenuTextStyle7;
				break;
			case 8:
				style = R.style.DrawerMenuTextStyle8;
				break;
		}
		s.setSpan(new TextAppearanceSpan(this, style), 0, s.length(), 0);
		item.setTitle(s);
	}

	private void applyDarkToolbarStyle(Toolbar toolbar) {
		// Used only for themes 5 to 8. It applies the dark action bar overlay to the toolbar's
		// context and makes the title white.
		toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
		toolbar.setTitleTextColor(ContextCompat.getColor(AlarmListActivityMaterial.this, android.R.color.white));
	}
	/**
	 * Pages the alarm list as a single page. Page 0 is the listFragment passed in, created here
	 * only if it is null. Titles are the app name for index 0 and empty for others, and the app
	 * name is the fallback when a NullPointerException is caught.
	 */
	public static class AlarmPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Static, so every adapter instance reports one page.
		 */
		private static int pageCount = 1;
		Context context;
		AlarmListFragment listFragment;

		AlarmPagerAdapter(FragmentManager fm, Context context, AlarmListFragment listFragment){
			super(fm);
			this.context = context;
			this.listFragment = listFragment;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int index) {
			try{
				// The he, iw and ar branch returns the same titles as the other branch.
				if(MyAppClass.languageCode != null && (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar"))){
					switch (index){
						case 0:
							return context.getResources().getString(R.string.app_name);
						default:
							return "";
					}
				}else{
					switch (index){
						case 0:
							return context.getResources().getString(R.string.app_name);
						default:
							return "";
					}
				}
			}catch(NullPointerException e){}
			return context.getResources().getString(R.string.app_name);
		}
		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 return null, and with a count of 1 the pager only asks for
			// position 0.
			if(MyAppClass.languageCode != null && (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar"))){
				switch(position) {
					case 0:
						if (listFragment == null) {
							listFragment = new AlarmListFragment();
						}
						return listFragment;
					default:
						return null;
				}
			} else {
				switch (position) {
					case 0:
						if (listFragment == null) {
							listFragment = new AlarmListFragment();
						}
						return listFragment;
					default:
						return null;
				}
			}
		}
	}
}
