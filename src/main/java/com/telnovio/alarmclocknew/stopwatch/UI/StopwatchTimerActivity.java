/*
 * Hosts three pages (stopwatch, timer and Tabata) in a ViewPager2 that stays in step with a bottom
 * navigation bar and a per-page toolbar menu. Swipes and bottom-bar taps both pass through
 * selectTab, which moves the pager, checks the nav item and swaps the menu. Menu actions and
 * volume keys reach the current page through TabPagerAdapter.getFragmentAt and act only when that
 * page has the expected type. Back first closes a page overlay, then asks before leaving while
 * TimerStatusHolder reports a running timer, and otherwise opens the alarm list as a new task.
 * Intent extras choose the starting page, and the screen is kept on while the activity is resumed.
 */
package com.telnovio.alarmclocknew.stopwatch.UI;

import ads.InterstitialAdManager;

import analytics.implementation.AnalyticsConfig;

import analytics.HitBuilders;

import settings.AppSettings;

import app.timer.ui.TimerFragment;

import app.timer.TimerStatusHolder;
import app.timer.TimerStateNotifier;
import app.timer.SessionState;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.safedk.android.utils.Logger;
import com.telnovio.alarmclocknew.AlarmListActivityMaterial;
import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StopwatchTimerActivity extends AppCompatActivity {

    SharedPreferences prefs;
    private Menu optionsMenu;

    /**
     * Time of the last volume press that was acted on; dispatchKeyEvent measures new presses
     * against it.
     */
    private long lastKeyTime = 0;
    private boolean handled = false;

    private ViewPager2 viewPager;
    private BottomNavigationView bottomNav;
    Toolbar toolbar;
    /**
     * Kept in a field so onDestroy can remove it from the dispatcher.
     */
    private OnBackPressedCallback backCallback;

    AnalyticsConfig screenTracker;


    /**
     * Kept in a field so onDestroy can unregister it from the pager.
     */
    ViewPager2.OnPageChangeCallback pageListener;

    private TabPagerAdapter pagerAdapter;

    /* ---------- Life‑cycle ---------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        MyAppClass application = (MyAppClass) getApplication();
        this.screenTracker = application.getTracker();
        HitBuilders.create().newScreenView("/StopwatchTimer").send(this.screenTracker);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Counts creations of this screen; for example, a stored 4 becomes 5, and apply writes it
        // in the background.
        int entranceCount = prefs.getInt("stopwatchTimerScreenEntranceCounterFixed", 0);
        prefs.edit().putInt("stopwatchTimerScreenEntranceCounterFixed", entranceCount + 1).apply();


        // Set before setContentView so the layout inflates with the chosen style.
        setTheme(AlarmUtils.getThemeStyle(prefs));

        setContentView(R.layout.activity_stopwatch_timer);


        setTheme(AlarmUtils.getThemeStyle(prefs));

        bindViews();


        setupToolbar();

        // setupPager must run before the nav, page and back handlers, which all look up pages
        // through pagerAdapter. showRequestedFragment runs last so that an intent's page choice is
        // the one that wins.
        setupPager();
        setupNavListener();
        registerPageListener();
        setupEmpty();

        registerBackCallback();
        applyTabColors();

        showRequestedFragment(getIntent());


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The stopwatch menu matches page 0, the page shown at start, and the menu is stored for
        // setMenuItemsVisible.
        getMenuInflater().inflate(R.menu.menu_stopwatch_results, menu);
        optionsMenu = menu;
        tintMenuIcons(menu);
        showActionBarUp();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backCallback != null) backCallback.remove();
        viewPager.unregisterOnPageChangeCallback(pageListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this instance can switch pages in the same way as the launch
        // intent.
        showRequestedFragment(intent);
    }

    /* ---------- Toolbar menu actions ---------- */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_settings){
            // Consumed without any action.
            return true;
        }
        else
            if (item.getItemId() == R.id.action_results) {
                // Each action acts only when the current page has the expected type; otherwise it
                // is still consumed with true so nothing else handles it.
                Fragment current = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
                if (current instanceof StopwatchFragment) {
                    startActivityWithLog(this, new Intent(this, ResultsActivity.class));

                }
                return true;
        }
        else if (item.getItemId() == R.id.action_add_label) {
                Fragment current = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
                if (current instanceof StopwatchFragment) {
                    StopwatchFragment sw = (StopwatchFragment) current;
                    // The stopwatch is stopped before the label entry opens.
                    sw.stop();
                    sw.onAddLabelClick();
                }
                return true;
        } else if (item.getItemId() == R.id.action_start) {
                Fragment current = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
                if (current instanceof TabataFragment) {
                    TabataFragment tab = (TabataFragment) current;
                    tab.showPresetList();
                }
                return true;
        }
        else if (item.getItemId() == R.id.action_reset) {
                Fragment current = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
                if (current instanceof TabataFragment) {
                    TabataFragment tab = (TabataFragment) current;
                    tab.showSavePresetDialog();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /* ---------- Volume‑key shortcuts (Stopwatch only) ---------- */

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Fragment current = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
        // Only key-down events of the two volume keys on the stopwatch page are intercepted.
        if (current instanceof StopwatchFragment
                && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Presses within 300 ms of the last handled one are swallowed.
            long now = System.currentTimeMillis();
            // Example: a press at 1000 ms is handled and stored, one at 1250 ms is 250 ms later
            // and swallowed, and one at 1301 ms is handled. Swallowed presses do not move
            // lastKeyTime, and returning true keeps them from changing the volume.
            if (now - lastKeyTime > 300) {
                lastKeyTime = now;
                return handleVolumeKey((StopwatchFragment) current, event);
            }
            return true;
        }
        // Key releases, other keys and other pages follow the normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    private boolean handleVolumeKey(StopwatchFragment fragment, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume up calls toggle and volume down records a lap.
                fragment.toggle();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                fragment.recordLap(true);
                return true;
            default:
                return false;
        }
    }

    private void bindViews() {
        viewPager = findViewById(R.id.viewPager);
        bottomNav = findViewById(R.id.bottomNav);
    }



    /* Handle bottom‑nav taps. */
    private boolean onNavItemSelected(MenuItem item) {
        // Positions 0, 1 and 2 match the order in which createFragment builds the pages; returning
        // true lets the bottom bar mark the tapped item as selected.
        if (item.getItemId() == R.id.navigation_stopwatch) {
            selectTab(0);
        } else if (item.getItemId() == R.id.navigation_timer) {
            selectTab(1);
        } else if (item.getItemId() == R.id.navigation_tabata) {
            selectTab(2);
        }
        return true;
    }

    private void onConfirmExit(DialogInterface dialog, int which) {
        stopTimerAndExit();
    }

    /**
     * Does nothing; the dialog closes by itself after a button press.
     */
    private static void onCancelDialog(DialogInterface dialog, int which) {}

    /* Keep the screen on while the activity is visible. */
    private void setKeepScreenOn(boolean keepOn) {
        // Turned on in onResume and off in onPause, so the flag holds only while the activity is
        // in the foreground.
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void tintMenuIcons(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // SRC_IN keeps each icon's shape and alpha but paints it white; items without an
                // icon are skipped.
                icon.setColorFilter(
                        Color.WHITE,
                        PorterDuff.Mode.SRC_IN
                );
            }
        }
    }

    private void goToAlarmList() {
        finish();
        Intent i = new Intent(this, AlarmListActivityMaterial.class);
        // NEW_TASK together with CLEAR_TASK clears the task, so the alarm list starts as its only
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityWithLog(this, i);
    }

    /**
     * Reached from both bottom-bar taps and pager swipes, so the pager, the checked nav item and
     * the toolbar menu stay in step; each page has its own menu resource.
     */
    private void selectTab(int position) {
            viewPager.setCurrentItem(position);
            bottomNav.getMenu().getItem(position).setChecked(true);

            if (position == 0) {
                inflateMenu(R.menu.menu_stopwatch_results, true);
            } else if (position == 1) {
                inflateMenu(R.menu.menu_timer, true);
            } else if (position == 2) {
                inflateMenu(R.menu.menu_tabata, true);
            }
    }

    private void handleNotificationIntent(Intent intent) {
        // A string extra equal to true marks the timer as running in TimerStatusHolder, which
        // makes the back handler ask for confirmation before leaving.
        if (intent.hasExtra("fromNotification") &&
                "true".equals(intent.getStringExtra("fromNotification"))) {
            TimerStatusHolder.getInstance().setRunningData(true);
        }
    }

    private void applyTabColors() {
        // themeColor holds a color resource id, which ContextCompat.getColor resolves below.
        int themeColor = (AlarmUtils.getThemeAccent(prefs));
        if (AlarmUtils.isNightTheme(prefs)) {
            // Under the night theme, stored theme numbers 5 to 8 swap in a fixed color, and the
            // default of 6 gives the green one; any other number keeps the accent.
            int themeNum = prefs.getInt("com.fux.alarmclock.themeColor", 6);
            switch (themeNum) {
                case 5:
                    themeColor = R.color.lightBlueTheme;
                    break;
                case 6:
                    themeColor = R.color.greenTheme;
                    break;
                case 7:
                    themeColor = R.color.purpleTheme;
                    break;
                case 8:
                    themeColor = R.color.turquoiseTheme;
                    break;
                default:
                    break;
            }
        }
        // ColorStateList uses the first state set that matches, so the checked state must come
        // before the empty set, which matches every item. A checked tab gets the theme color and
        // the others get the inactive color.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked},
                new int[] {}
        };
        int[] colors = new int[] {
                ContextCompat.getColor(getApplicationContext(), themeColor),
                ContextCompat.getColor(getApplicationContext(), R.color.bottomTabInactiveColor)
        };
        ColorStateList csl = new ColorStateList(states, colors);
        bottomNav.setItemIconTintList(csl);
        bottomNav.setItemTextColor(csl);
    }

    private void inflateMenu(int resource, boolean tintIcons) {
        Menu menu = toolbar.getMenu();
        // Clearing first keeps menus from piling up as tabs change.
        menu.clear();
        getMenuInflater().inflate(resource, menu);

        tintMenuIcons(menu);
    }



    /* ---------- Supporting private helpers ---------- */

    private void registerPageListener() {
        pageListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A swipe goes through the same path as a bottom-bar tap, so the nav bar and menu
                // follow the visible page.
                selectTab(position);
            }
        };
        viewPager.registerOnPageChangeCallback(pageListener);
    }



    /* Hide overlay or alert/exit based on state. */

    private void registerBackCallback() {
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back is handled in order: an open overlay on the current page is closed and
                // nothing else happens, a running timer triggers the exit dialog, and otherwise
                // the screen moves to the alarm list.
                Fragment current = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
                if (current instanceof OverlayHandler && ((OverlayHandler) current).isOverlayShown()) {
                    ((OverlayHandler) current).hideOverlay();
                    return;
                }
                // The LiveData value may still be null, and null counts as not running.
                if(TimerStatusHolder.getInstance().getRunningData().getValue() != null && TimerStatusHolder.getInstance().getRunningData().getValue()){
                    showExitDialog();
                }
                else{
                    // maybeRequestReview runs only when neither SessionState nor
                    // TimerStateNotifier reports activity.
                    if (!SessionState.getInstance().isRunning() &&
                            !TimerStateNotifier.getInstance().isActive()) {
                        maybeRequestReview();
                    }
                    goToAlarmList();
                }
            }
        };
        getOnBackPressedDispatcher()
                .addCallback(this, backCallback);
    }

    private void setupEmpty() {

    }



    /* Route bottom-nav selections to tabs. */

    private void setupNavListener() {
        bottomNav.setOnItemSelectedListener(item -> onNavItemSelected(item));
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Title text is hidden, so the toolbar carries only the menu actions and the up arrow.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupPager() {
        try {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), getLifecycle());
            viewPager.setAdapter(pagerAdapter);
            // With three pages, a limit of 2 keeps every page within reach of any other; from page
            // 0, pages 1 and 2 both stay created, so getFragmentAt can find them. Errors here are
            // logged instead of thrown.
            viewPager.setOffscreenPageLimit(2);
        } catch (Exception e) {
            Log.e("StopwatchTimerActivity", "Error setting up ViewPager", e);
        }
    }

    private void showActionBarUp() {
        // The up arrow leads to onSupportNavigateUp, which hands it to the back handler.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }


    private void maybeRequestReview() {
        Context ctx = getApplicationContext();
        AppSettings appSettings = AppSettings.getInstance(ctx);
        boolean hasPro = appSettings.isPremium();
        // Premium status is passed to AlarmUtils.shouldShowAlarmAlert, which decides whether an
        // interstitial is shown at this point.
        if (AlarmUtils.shouldShowAlarmAlert(prefs, hasPro, false, true, ctx)) {
            InterstitialAdManager.showInterstitial(null, this);
        }
    }

    private void showRequestedFragment(Intent intent) {
        // Names that match none of the three pages, or a missing extra, leave the current page
        // unchanged.
        if (intent.hasExtra("showFragment")) {
            String fragmentName = intent.getStringExtra("showFragment");
            if ("TimerFragment".equals(fragmentName)) {
                viewPager.setCurrentItem(1);
            } else if ("StopwatchFragment".equals(fragmentName)) {
                viewPager.setCurrentItem(0);
            } else if ("TabataFragment".equals(fragmentName)) {
                // The notification flag is read only for the Tabata page.
                handleNotificationIntent(intent);
                viewPager.setCurrentItem(2);
            }
        }
    }

    private void showExitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, AlarmUtils.getDialogTheme(prefs))
                .setMessage(R.string.stopwatch_exit_warning)
                .setPositiveButton(R.string.alert_activity_yes_button_label,
                        (dialog1, which) -> onConfirmExit(dialog1, which))
                .setNegativeButton(R.string.alert_activity_no_button_label,
                        (dialog1, which) -> onCancelDialog(dialog1, which))
                .create();

        dialog.show();
        // The buttons are styled after show(), since AlertDialog creates them then; this styling
        // applies only under the night theme.
        if (AlarmUtils.isNightTheme(prefs)) {
            TextView btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            btnPositive.setTextColor(ContextCompat.getColor(this, AlarmUtils.getTextColorForTheme(prefs)));
            btnNegative.setTextColor(ContextCompat.getColor(this, AlarmUtils.getTextColorForTheme(prefs)));

            btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

            btnPositive.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            btnNegative.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }
    }

    private void stopTimerAndExit() {
        // The Tabata page is looked up at position 2 whichever page is current, and is skipped
        // when it was never created.
        TabataFragment fragment = (TabataFragment) pagerAdapter.getFragmentAt(2);
        if (fragment != null) {
            fragment.stopTimer();
        }
        maybeRequestReview();
        goToAlarmList();
    }



    /**
     * Inverted: true hides the start and reset items and false shows them. Before
     * onCreateOptionsMenu stores the menu, the call does nothing.
     */
    public void setMenuItemsVisible(boolean visible) {
        if (optionsMenu != null) {
            MenuItem startItem = optionsMenu.findItem(R.id.action_start);
            MenuItem resetItem = optionsMenu.findItem(R.id.action_reset);
            if (startItem != null) startItem.setVisible(!visible);
            if (resetItem != null) resetItem.setVisible(!visible);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setKeepScreenOn(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setKeepScreenOn(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through the back dispatcher, so backCallback applies the same overlay,
        // exit-dialog and alarm-list rules.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Pages with an overlay implement this so that back closes the overlay before doing anything
     * else.
     */
    public interface OverlayHandler {
        boolean isOverlayShown();
        void hideOverlay();
    }

        /**
         * Builds the three pages on demand and lets the activity reach a page by its position.
         */
        private class TabPagerAdapter extends FragmentStateAdapter {
            /**
             * Filled only in createFragment. Pages restored after the activity is recreated are
             * not created again, so getFragmentAt then finds them by the "f" + position tag that
             * FragmentStateAdapter gives them. A page that was never created gives null.
             */
            private final Map fragmentCache = new ConcurrentHashMap<>();

            public TabPagerAdapter(@NonNull FragmentManager fm, @NonNull Lifecycle lifecycle) {
                super(fm, lifecycle);
            }

            public Fragment getFragmentAt(int position) {
                Fragment fragment = (Fragment) fragmentCache.get(position);
                // The cache is checked first, then the fragment manager by tag, which covers pages
                // restored after recreation.
                return fragment != null ? fragment : getSupportFragmentManager().findFragmentByTag("f" + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                Fragment fragment = null;
                // Positions 0, 1 and 2 give the stopwatch, timer and Tabata pages.
                switch (position) {
                    case 0:
                        fragment = new StopwatchFragment();
                        break;
                    case 1:
                        fragment = new TimerFragment();
                        break;
                    case 2:
                        fragment = new TabataFragment();
                        break;
                }
                fragmentCache.put(position, fragment);
                return fragment;
            }
        }


    /**
     * Logs a fixed debug message and then starts the intent; a null intent is ignored after
     * logging.
     */
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
