/*
 * Lets the user search YouTube for videos, preview one in an embedded player and pass the chosen
 * id and title to a SelectionCallback. SearchTask queries the Data API search endpoint and starts
 * a DetailsTask per video to fetch its duration and view count. Each DetailsTask appends a row map
 * to the shared results list, and ResultAdapter draws those rows, starting a ThumbnailTask per row
 * for its image. A volatile generation counter, raised by each search, lets tasks from an older
 * search discard their output. onCreate loads the API key properties and preferences that
 * onCreateView and the tasks later read.
 */
package youtube;

import tones.SelectionCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.preference.PreferenceManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoStatistics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.safedk.android.utils.Logger;
import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import util.ListUtils;

public class YouTubeSearchDialog extends DialogFragment {
    /**
     * Receives the chosen video from onSelectClick, so it must be set through setSelectionCallback
     * before the select button can be pressed.
     */
    SelectionCallback selectionCallback;

    /**
     * Becomes true in the player's onReady. player stays null until then, so onResultClick only
     * stores the tapped video and onReady loads it later.
     */
    boolean playerReady;
    YouTubePlayer player;

    public YouTubePlayerView playerView;
    RelativeLayout playerContainer;

    AbstractYouTubePlayerListener playerReadyListener;

    /**
     * OAuth2 credential for the read-only YouTube scope, retried with exponential backoff;
     * onActivityResult stores a picked account name on it.
     */
    GoogleAccountCredential credential;

    /**
     * Static, so it is shared by every instance of this dialog; each SearchTask rebuilds it and
     * the DetailsTasks that search starts read it.
     */
    private static YouTube youTubeService;
    /**
     * Holds the entries of the youtube.properties asset, including the API key read by both
     * requests; if the asset failed to load, getProperty returns null for the key.
     */
    Properties properties;

    ListView listView;
    ProgressBar progressBar;
    RelativeLayout notesLayout;
    CheckBox notesCheckBox;
    boolean notesShown;

    View rootView;
    AppCompatImageButton closeButton;
    AppCompatImageButton selectButton;

    TextView titleText;
    TextView subtitleText;
    AppCompatButton openYoutubeButton;

    /**
     * Id and title of the last tapped result; onSelectClick sends these, and onReady loads the id
     * if the player became ready after the tap.
     */
    String selectedVideoId;
    String selectedVideoTitle;

    LinearLayout notesContainer;
    AppCompatButton helpLinkButton;

    /**
     * Taken in onCreate and used as the Context for resources, preferences, toasts and adapters,
     * including inside the tasks' main-thread callbacks.
     */
    Activity activity;

    /**
     * Number of items the current search returned, or -1 when unknown. DetailsTask attaches the
     * adapter once results reaches this size; at -1 every finished row reattaches it.
     */
    int expectedResultCount;
    /**
     * Raw list of HashMap rows with keys videoId, thumbnailUrl, videoLength, title, channel and
     * viewsCount. DetailsTask appends to it on the main thread, resetSearch clears it, and
     * ResultAdapter receives it by reference.
     */
    ArrayList results;
    /**
     * Raised by startSearch on the main thread and read on task threads, hence volatile. Each
     * SearchTask captures the value when it is built, and a result is kept only while that copy
     * still equals this field. Example: search A captures 1, the user then searches B (now 2), and
     * A's late rows see 1 != 2 and are dropped.
     */
    volatile int searchGeneration;

    /**
     * Read-only YouTube scope passed to GoogleAccountCredential in onCreate.
     */
    private static final String[] SCOPES = { "https://www.googleapis.com/auth/youtube.readonly" };

    AppCompatEditText searchField;

    AppCompatImageButton clearButton;

    SharedPreferences preferences;

    /**
     * When false, taps on results are ignored while the player container is showing, so the
     * current preview must be closed before another is picked.
     */
    boolean showPlayer;

    /**
     * The framework uses this constructor when it recreates the fragment, so a showPlayer value
     * passed to the other constructor is not restored then.
     */
    public YouTubeSearchDialog() {
        showPlayer = false;
    }

    public YouTubeSearchDialog(boolean showPlayer) {
        this.showPlayer = showPlayer;
    }

    /**
     * Sets up the state that doesn't depend on views: the results list, the activity, default
     * preferences, the properties holding the API key and the credential. onCreateView runs after
     * this and reads preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists, so DetailsTask and resetSearch always have a list to
        // work on.
        results = new ArrayList();
        activity = getActivity();

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        InputStream inputStream;

        properties = new Properties();

        // The catch is empty, so when the asset can't be opened or read, properties stays empty
        // and later key lookups return null.
        try {
            inputStream = activity.getAssets().open("youtube.properties");
            properties.load(inputStream);
        } catch (IOException ioException) {
        }

        // Uses the application context, so the credential doesn't hold a reference to this
        // activity.
        credential =
                GoogleAccountCredential.usingOAuth2(
                        activity.getApplicationContext(), Arrays.asList(SCOPES))
                        .setBackOff(new ExponentialBackOff());
    }

    /**
     * Item click handler. It reads the row's videoId and title by list position, which matches
     * results because the adapter shows results in order. If the player is ready, it loads the
     * video from second 0 and shows the player and select button; otherwise the id waits for
     * onReady.
     */
    private void onResultClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Example: with showPlayer false and a preview open, the tap is ignored until onCloseClick
        // hides the container.
        if (playerContainer.getVisibility() == View.VISIBLE && !showPlayer) return;

        selectedVideoId = (String) ((HashMap) results.get(index)).get("videoId");
        selectedVideoTitle = (String) ((HashMap) results.get(index)).get("title");

        if (player != null) {
            player.loadVideo(selectedVideoId, 0);
            playerContainer.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the keyboard's search action starts a new search. Returning true consumes that action;
     * false lets other editor actions get their default handling.
     */
    private boolean onSearchAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            resetSearch();
            return true;
        }

        return false;
    }

    /**
     * Runs a fresh search with the text already in the field; the field itself is not emptied
     * here.
     */
    private void onClearClick(View view) {
        resetSearch();
    }

    /**
     * Pauses the preview and hides it together with the select button, which also lifts the
     * showPlayer gate in onResultClick.
     */
    private void onCloseClick(View view) {
        player.pause();
        playerContainer.setVisibility(View.GONE);
        selectButton.setVisibility(View.GONE);
    }

    /**
     * Packs videoId and title into a Bundle set as the Intent's extras, hands the Intent to the
     * callback, then closes the dialog. The select button is only made visible after
     * selectedVideoId has been assigned.
     */
    private void onSelectClick(View view) {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("videoId", selectedVideoId);
        bundle.putString("title", selectedVideoTitle);
        result.putExtras(bundle);

        selectionCallback.onVideoSelected(result);

        dismiss();
    }

    /**
     * Asks the package manager for the YouTube app's launch intent. It is null when that package
     * has no launchable activity, and then an alert with an OK button is shown instead.
     */
    private void onOpenYoutubeClick(View view) {
        Intent youtubeIntent = activity.getPackageManager()
                .getLaunchIntentForPackage("com.google.android.youtube");

        if (youtubeIntent != null) {
            safeStartActivity(this, youtubeIntent);
        } else {
            DialogInterface.OnClickListener dismissClickListener = new DismissListener(this);
            // The themed wrapper gives the alert the light dialog style, and setCancelable(false)
            // means only OK closes it.
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppThemeLightDialog))
                    .setMessage(getResources().getString(R.string.youtube_get_app_string))
                    .setCancelable(false)
                    .setPositiveButton("OK", dismissClickListener)
                    .show();
        }
    }

    /**
     * Starts the intent from the given fragment and does nothing for a null intent.
     */
    public static void safeStartActivity(Fragment fragment, Intent intent) {
        // Writes a fixed debug log line before the launch.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        fragment.startActivity(intent);
    }

    /**
     * Clears the screen before startSearch. It empties results and detaches the adapter so old
     * rows disappear, hides the headings, the open-YouTube link and the notes, shows the spinner
     * and hides the keyboard. The list is made INVISIBLE rather than GONE, so it keeps its space;
     * the first getView or finished thumbnail makes it visible again and hides the spinner.
     */
    private void resetSearch() {
        results.clear();
        listView.setAdapter(null);
        titleText.setVisibility(View.GONE);
        openYoutubeButton.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);

        if (notesContainer != null) {
            notesContainer.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.VISIBLE);

        // The keyboard is hidden only when some view in the activity has focus; the search field's
        // window token identifies the window to hide it from.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }

        listView.setVisibility(View.INVISIBLE);

        YouTubeSearchDialog.this.startSearch();
    }

    /**
     * The increment must come before the task is constructed, because SearchTask copies
     * searchGeneration in its field initializer, and older tasks then hold a smaller value. This
     * runs on the main thread, where it reads the search field text.
     */
    public void startSearch() {
        searchGeneration++;
        new YouTubeSearchDialog.SearchTask().execute(searchField.getText().toString());
    }

    /**
     * onSelectClick calls this callback directly, so it must be set before a selection can be
     * confirmed.
     */
    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Handles results for request codes 1000, 1001 and 1002, and every successful path restarts
     * the search; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 1000:
                if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    // The "authAccount" extra is saved under "accountName" in the activity's
                    // private preferences and set on the credential; when it is missing, nothing
                    // changes and no search starts.
                    String accountName = data.getStringExtra("authAccount");
                    if(accountName != null) {
                        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("accountName", accountName);
                        editor.apply();
                        credential.setSelectedAccountName(accountName);

                        YouTubeSearchDialog.this.startSearch();
                    }
                }
                break;
            case 1001:
                if(resultCode == Activity.RESULT_OK) {
                    YouTubeSearchDialog.this.startSearch();
                }
                break;
            case 1002:
                if(resultCode == Activity.RESULT_OK) {
                    YouTubeSearchDialog.this.startSearch();
                }
                break;
        }
    }

    /**
     * Redraws the checkbox for night layouts. Checked uses the checked drawable tinted with the
     * theme text color through SRC_IN. Unchecked uses the unchecked shape with a 2 dp stroke in
     * the same color, converted to pixels by AlarmUtils.dpToPx.
     */
    private void updateCheckboxStyle() {
        if (notesCheckBox.isChecked()) {
            Drawable buttonDrawable = activity.getResources().getDrawable(R.drawable.am_custom_checkbox_checked);
            buttonDrawable.setColorFilter(
                    new PorterDuffColorFilter(ContextCompat.getColor(activity, AlarmUtils.getTextColorForTheme(preferences)),
                            PorterDuff.Mode.SRC_IN));

            notesCheckBox.setButtonDrawable(buttonDrawable);
        } else {
            GradientDrawable buttonDrawable = (GradientDrawable)ContextCompat.getDrawable(activity, R.drawable.am_custom_checkbox_not_checked);
            buttonDrawable.setStroke((int)AlarmUtils.dpToPx(2, activity),
                    ContextCompat.getColor(activity, AlarmUtils.getTextColorForTheme(preferences)));

            notesCheckBox.setButtonDrawable(buttonDrawable);
        }
    }

    /**
     * Inflates the night or light layout, wires the listeners and then applies the theme read from
     * preferences. Because the two layouts are separate files, every id looked up afterwards must
     * exist in both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (AlarmUtils.isNightTheme((preferences))) {
            rootView = inflater.inflate(R.layout.activity_youtube_search__night, null);
        } else {
            rootView = inflater.inflate(R.layout.activity_youtube_search, null);
        }

        // Starts at the "unknown" value until a search reports its item count.
        expectedResultCount = -1;

        listView = rootView.findViewById(R.id.listViewId);
        playerReady = false;

        listView.setDividerHeight(0);
        listView.setOnItemClickListener((adapterView, view, index, id) ->
                YouTubeSearchDialog.this.onResultClick(adapterView, view, index, id));

        progressBar = rootView.findViewById(R.id.progressBarId);
        searchField = rootView.findViewById(R.id.editTextSearchId);
        searchField.setOnEditorActionListener((textView, actionId, keyEvent) ->
                YouTubeSearchDialog.this.onSearchAction(textView, actionId, keyEvent)
        );

        // Shows the clear button only while the field has text; deleting the last character hides
        // it again.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (searchField.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        clearButton = rootView.findViewById(R.id.clearButtonId);
        // For language codes he, iw and ar, outside the night theme, the clear icon is rotated 180
        // degrees so it faces the other way.
        if ((MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar"))
            && !AlarmUtils.isNightTheme(preferences)) {
            clearButton.setRotation(180);
        }
        clearButton.setOnClickListener(view ->
                YouTubeSearchDialog.this.onClearClick(view));

        playerView = rootView.findViewById(R.id.youtubePlayerId);
        // With automatic initialization off, the player starts only through the initialize call
        // below, which registers playerReadyListener.
        playerView.setEnableAutomaticInitialization(false);

        // android-youtube-player 11+ has no getPlayerUiController(); the IFrame player shows
        // YouTube's own controls.

        playerContainer = rootView.findViewById(R.id.layoutPlayerContainerId);

        // Called once the embedded player is ready. If a result was tapped before that, its video
        // loads now and the player and select button appear. Storing the player lets later taps
        // load directly.
        playerReadyListener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                if (selectedVideoId != null) {
                    youTubePlayer.loadVideo(selectedVideoId, 0);
                    playerContainer.setVisibility(View.VISIBLE);
                    selectButton.setVisibility(View.VISIBLE);
                }

                playerReady = true;
                player = youTubePlayer;
            }
        };

        playerView.initialize(playerReadyListener);

        closeButton = rootView.findViewById(R.id.closeButtonId);
        closeButton.setOnClickListener(view -> YouTubeSearchDialog.this.onCloseClick(view));

        selectButton = rootView.findViewById(R.id.selectButtonId);
        // Hidden until a video is loaded; it is only shown after selectedVideoId is assigned.
        selectButton.setVisibility(View.GONE);
        selectButton.setOnClickListener(view -> YouTubeSearchDialog.this.onSelectClick(view));

        notesLayout = rootView.findViewById(R.id.notes_layout_id);
        notesCheckBox = rootView.findViewById(R.id.checkboxDontShow);

        notesShown = false;

        // Night layouts get a recolored checkbox, restyled now and on every check change; light
        // layouts keep the drawable from the layout file.
        if (AlarmUtils.isNightTheme(preferences)) {
            updateCheckboxStyle();

            notesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updateCheckboxStyle();
                }
            });
        }

        helpLinkButton = rootView.findViewById(R.id.help_link_button_id);

        final LinearLayout notesView = rootView.findViewById(R.id.notes_view_id);

        // With the default true, notesLayout shows and notesView is hidden. When false is stored,
        // both keep the visibility set in the layout file.
        if (preferences.getBoolean("shouldShowNotes", true)) {
            notesView.setVisibility(View.GONE);
            notesLayout.setVisibility(View.VISIBLE);
        }

        // The help link stores the inverse of the checkbox, so a checked box saves false and
        // suppresses the notes next time. It then slides the notes layout out.
        helpLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.edit().putBoolean(
                                "shouldShowNotes", !notesCheckBox.isChecked()
                        )
                        .apply();

                final Animation exitAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
                exitAnimation.setInterpolator(new FastOutLinearInInterpolator());

                final Animation enterAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
                enterAnimation.setInterpolator(new LinearOutSlowInInterpolator());

                // The visibilities swap only when the exit animation ends, so notesLayout stays on
                // screen while it slides away.
                exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        notesLayout.setVisibility(View.GONE);
                        notesView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });

                notesLayout.startAnimation(exitAnimation);
                notesView.startAnimation(enterAnimation);
            }
        });

        titleText = rootView.findViewById(R.id.titleId);
        subtitleText = rootView.findViewById(R.id.search_results_title_id);

        notesContainer = rootView.findViewById(R.id.notes_container_id);

        openYoutubeButton = rootView.findViewById(R.id.opentYouTubeButton);
        // ORs the underline flag into the existing paint flags so the other flags are kept.
        openYoutubeButton.setPaintFlags(openYoutubeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        openYoutubeButton.setOnClickListener(view -> YouTubeSearchDialog.this.onOpenYoutubeClick(view));

        AppCompatImageView alarmTimerIcon = rootView.findViewById(R.id.alarmTimerIcon);
        AppCompatImageView youtubeSearchIcon = rootView.findViewById(R.id.youtubeSearchIcon);

        TextView alarmTimerText = rootView.findViewById(R.id.alarmTimerText);
        TextView youtubeSearchText = rootView.findViewById(R.id.youtubeSearchText);

        // These hold color resource ids, not colors, and are used only by the light-theme branch
        // near the end to tint the buttons.
        int detailsTextColor = 0;
        int helpLinkTextIconColor = 0;

        // Theme number stored in preferences, defaulting to 6. Cases 1 to 4 color the link, icons
        // and texts for light themes and pick their own main and accent ids. Cases 5 to 8 recolor
        // icons and texts and tint close and select. Any other value only sets the default
        // resource ids.
        switch (preferences.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                openYoutubeButton.setTextColor(ContextCompat.getColor(activity,  R.color.alarmListThemeDarkBlueMainColor));
                alarmTimerIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeLightText), PorterDuff.Mode.SRC_IN);
                youtubeSearchIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeLightText), PorterDuff.Mode.SRC_IN);
                alarmTimerText.setTextColor(ContextCompat.getColor(activity,  R.color.themeLightText));
                youtubeSearchText.setTextColor(ContextCompat.getColor(activity,  R.color.themeLightText));

                detailsTextColor = R.color.themeDarkBlueMainColor;
                helpLinkTextIconColor = R.color.themeDarkBlueColorAccent;
                break;
            case 2:
                openYoutubeButton.setTextColor(ContextCompat.getColor(activity,  R.color.alarmListThemeLightBlueMainColor));
                alarmTimerIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeLightText), PorterDuff.Mode.SRC_IN);
                youtubeSearchIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeLightText), PorterDuff.Mode.SRC_IN);
                alarmTimerText.setTextColor(ContextCompat.getColor(activity,  R.color.themeLightText));
                youtubeSearchText.setTextColor(ContextCompat.getColor(activity,  R.color.themeLightText));

                detailsTextColor = R.color.themeLightBlueMainColor;
                helpLinkTextIconColor = R.color.themeLightBlueColorAccent;
                break;
            case 3:
                openYoutubeButton.setTextColor(ContextCompat.getColor(activity,  R.color.alarmListThemeGreenMainColor));
                alarmTimerIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeLightText), PorterDuff.Mode.SRC_IN);
                youtubeSearchIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeLightText), PorterDuff.Mode.SRC_IN);
                alarmTimerText.setTextColor(ContextCompat.getColor(activity,  R.color.themeLightText));
                youtubeSearchText.setTextColor(ContextCompat.getColor(activity,  R.color.themeLightText));

                detailsTextColor = R.color.themeGreenMainColor;
                helpLinkTextIconColor = R.color.themeGreenColorAccent;
                break;
            case 4:
                openYoutubeButton.setTextColor(ContextCompat.getColor(activity,  R.color.alarmListThemeRedMainColor));
                alarmTimerIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeLightText), PorterDuff.Mode.SRC_IN);
                youtubeSearchIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeLightText), PorterDuff.Mode.SRC_IN);
                alarmTimerText.setTextColor(ContextCompat.getColor(activity,  R.color.themeLightText));
                youtubeSearchText.setTextColor(ContextCompat.getColor(activity,  R.color.themeLightText));

                detailsTextColor = R.color.themeRedMainColor;
                helpLinkTextIconColor = R.color.themeRedColorAccent;
                break;
            case 5:
                alarmTimerIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeNightText), PorterDuff.Mode.SRC_IN);
                youtubeSearchIcon.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightText), PorterDuff.Mode.SRC_IN);
                alarmTimerText.setTextColor(ContextCompat.getColor(activity,  R.color.themeNightText));
                youtubeSearchText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightText));

                closeButton.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightTextIcon), PorterDuff.Mode.SRC_IN);
                selectButton.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightTextIcon), PorterDuff.Mode.SRC_IN);

                ViewCompat.setBackgroundTintList(closeButton,
                        ContextCompat.getColorStateList(activity, R.color.themeNightColorAccent));
                ViewCompat.setBackgroundTintList(selectButton,
                        ContextCompat.getColorStateList(activity, R.color.themeNightColorAccent));

                detailsTextColor = R.color.themeDarkBlueMainColor;
                helpLinkTextIconColor = R.color.themeDefaultColorAccent;
                break;
            case 6:
                alarmTimerIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeNightVioletText), PorterDuff.Mode.SRC_IN);
                youtubeSearchIcon.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightVioletText), PorterDuff.Mode.SRC_IN);
                alarmTimerText.setTextColor(ContextCompat.getColor(activity,  R.color.themeNightVioletText));
                youtubeSearchText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightVioletText));

                closeButton.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightVioletTextIcon), PorterDuff.Mode.SRC_IN);
                selectButton.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightVioletTextIcon), PorterDuff.Mode.SRC_IN);

                ViewCompat.setBackgroundTintList(closeButton,
                        ContextCompat.getColorStateList(activity, R.color.themeNightVioletColorAccent));
                ViewCompat.setBackgroundTintList(selectButton,
                        ContextCompat.getColorStateList(activity, R.color.themeNightVioletColorAccent));

                detailsTextColor = R.color.themeDarkBlueMainColor;
                helpLinkTextIconColor = R.color.themeDefaultColorAccent;
                break;
            case 7:
                alarmTimerIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeNightAmoledText), PorterDuff.Mode.SRC_IN);
                youtubeSearchIcon.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightAmoledText), PorterDuff.Mode.SRC_IN);
                alarmTimerText.setTextColor(ContextCompat.getColor(activity,  R.color.themeNightAmoledText));
                youtubeSearchText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightAmoledText));

                closeButton.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightTextIcon), PorterDuff.Mode.SRC_IN);
                selectButton.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightTextIcon), PorterDuff.Mode.SRC_IN);

                ViewCompat.setBackgroundTintList(closeButton,
                        ContextCompat.getColorStateList(activity, R.color.themeNightAmoledColorAccent));
                ViewCompat.setBackgroundTintList(selectButton,
                        ContextCompat.getColorStateList(activity, R.color.themeNightAmoledColorAccent));

                detailsTextColor = R.color.themeDarkBlueMainColor;
                helpLinkTextIconColor = R.color.themeDefaultColorAccent;
                break;
            case 8:
                alarmTimerIcon.setColorFilter(ContextCompat.getColor(activity,  R.color.themeNightGreenText), PorterDuff.Mode.SRC_IN);
                youtubeSearchIcon.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightGreenText), PorterDuff.Mode.SRC_IN);
                alarmTimerText.setTextColor(ContextCompat.getColor(activity,  R.color.themeNightGreenText));
                youtubeSearchText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightGreenText));

                closeButton.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightTextIcon), PorterDuff.Mode.SRC_IN);
                selectButton.setColorFilter(ContextCompat.getColor(activity, R.color.themeNightTextIcon), PorterDuff.Mode.SRC_IN);

                ViewCompat.setBackgroundTintList(closeButton,
                        ContextCompat.getColorStateList(activity, R.color.themeNightGreenColorAccent));
                ViewCompat.setBackgroundTintList(selectButton,
                        ContextCompat.getColorStateList(activity, R.color.themeNightGreenColorAccent));

                detailsTextColor = R.color.themeDarkBlueMainColor;
                helpLinkTextIconColor = R.color.themeDefaultColorAccent;
                break;
            default:
                detailsTextColor = R.color.themeDarkBlueMainColor;
                helpLinkTextIconColor = R.color.themeDefaultColorAccent;
                break;
        }

        // Night branch: tints the help link and its text, then a second switch on the same theme
        // number colors the window, search field, clear button and headings. Values other than 5
        // to 8 skip that switch but still get the search icon set below.
        if (AlarmUtils.isNightTheme((preferences))) {
            ViewCompat.setBackgroundTintList(helpLinkButton,
                    ContextCompat.getColorStateList(activity, AlarmUtils.getTextColorForTheme(preferences)));

            helpLinkButton.setTextColor(ContextCompat.getColor(activity, AlarmUtils.getThemeAccent(preferences)));

            // Wrapped so the DrawableCompat tint calls work on every API level; it becomes the
            // field's left compound drawable after the switch.
            Drawable buttonDrawable =
                    DrawableCompat.wrap(ContextCompat.getDrawable(activity, R.drawable.ic_layer_clear));

            // The first state spec that matches the view's state wins, so a pressed field takes
            // the first color, a focused one the second and any other enabled one the third.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed},
                    new int[] { android.R.attr.state_focused},
                    new int[] { android.R.attr.state_enabled}
            };

            switch (preferences.getInt("com.fux.alarmclock.themeColor", 6)) {
                case 5:
                    // Replaces the dialog window's background with the theme's night color.
                    getDialog().getWindow().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(
                                    activity, R.color.themeNightBgColor)));

                    DrawableCompat.setTint(buttonDrawable,
                            ContextCompat.getColor(activity, R.color.themeNightText));

                    clearButton.setColorFilter(ContextCompat.getColor(
                                            activity, R.color.themeNightText),
                                    PorterDuff.Mode.SRC_IN);

                    searchField.setHintTextColor(ContextCompat.getColor(activity, R.color.themeNightText));
                    searchField.setTextColor(ContextCompat.getColor(activity, R.color.themeNightInputText));

                    int[] colors = new int[] {
                            ContextCompat.getColor(activity, R.color.themeNightColorAccent),
                            ContextCompat.getColor(activity, R.color.themeNightColorAccent),
                            ContextCompat.getColor(activity, R.color.themeNightText)
                    };

                    ViewCompat.setBackgroundTintList(searchField, new ColorStateList(states, colors));

                    titleText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightText));
                    subtitleText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightText));

                    openYoutubeButton.setTextColor(ContextCompat.getColor(activity, R.color.themeNightColorAccent));
                    break;
                case 6:
                    getDialog().getWindow().setBackgroundDrawable(
                        new ColorDrawable(
                                ContextCompat.getColor(activity, R.color.themeNightVioletBgColor)));

                    DrawableCompat.setTint(buttonDrawable,
                            ContextCompat.getColor(activity, R.color.themeNightVioletText));

                    clearButton.setColorFilter(ContextCompat.getColor(
                                                            activity, R.color.themeNightVioletText),
                                    PorterDuff.Mode.SRC_IN);

                    searchField.setHintTextColor(ContextCompat.getColor(activity, R.color.themeNightVioletText));
                    searchField.setTextColor(ContextCompat.getColor(activity, R.color.themeNightVioletInputText));

                    ViewCompat.setBackgroundTintList(searchField,
                            ContextCompat.getColorStateList(activity, R.color.themeNightVioletText));

                    int[] colorsViolet = new int[] {
                            ContextCompat.getColor(activity, R.color.themeNightVioletInputAccent),
                            ContextCompat.getColor(activity, R.color.themeNightVioletInputAccent),
                            ContextCompat.getColor(activity, R.color.themeNightVioletText)
                    };

                    ViewCompat.setBackgroundTintList(searchField, new ColorStateList(states, colorsViolet));

                    titleText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightVioletText));
                    subtitleText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightVioletText));

                    openYoutubeButton.setTextColor(ContextCompat.getColor(activity, R.color.themeNightVioletLinkColor));
                    break;
                case 7:
                    getDialog().getWindow().setBackgroundDrawable(
                        new ColorDrawable(
                                ContextCompat.getColor(activity, R.color.themeNightContrastBgColor)));

                    DrawableCompat.setTint(buttonDrawable,
                            ContextCompat.getColor(activity, R.color.themeNightAmoledSearchIconColor));

                    clearButton.setColorFilter(ContextCompat.getColor(
                                                            activity, R.color.themeNightAmoledText),
                            PorterDuff.Mode.SRC_IN);

                    searchField.setHintTextColor(ContextCompat.getColor(activity, R.color.themeNightAmoledText));
                    searchField.setTextColor(ContextCompat.getColor(activity, R.color.themeNightContrastTextIcon));

                    int[] colorsAmoled = new int[] {
                            ContextCompat.getColor(activity, R.color.themeNightAmoledColorAccent),
                            ContextCompat.getColor(activity, R.color.themeNightAmoledColorAccent),
                            ContextCompat.getColor(activity, R.color.themeNightTitleText)
                    };

                    ViewCompat.setBackgroundTintList(searchField, new ColorStateList(states, colorsAmoled));

                    titleText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightTitleText));
                    subtitleText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightAmoledText));

                    openYoutubeButton.setTextColor(ContextCompat.getColor(activity, R.color.themeNightAmoledColorAccent));
                    break;
                case 8:
                    getDialog().getWindow().setBackgroundDrawable(
                            new ColorDrawable(
                                    ContextCompat.getColor(activity, R.color.themeNightGreenBgColor)));

                    DrawableCompat.setTint(buttonDrawable,
                            ContextCompat.getColor(activity, R.color.themeNightGreenSearchIconColor));

                    clearButton.setColorFilter(ContextCompat.getColor(
                                                            activity, R.color.themeNightGreenText),
                            PorterDuff.Mode.SRC_IN);

                    searchField.setHintTextColor(ContextCompat.getColor(activity, R.color.themeNightGreenText));
                    searchField.setTextColor(ContextCompat.getColor(activity, R.color.themeNightGreenTextIcon));

                    int[] colorsGreen = new int[] {
                            ContextCompat.getColor(activity, R.color.themeNightGreenInputAccent),
                            ContextCompat.getColor(activity, R.color.themeNightGreenInputAccent),
                            ContextCompat.getColor(activity, R.color.themeNightTitleText)
                    };

                    ViewCompat.setBackgroundTintList(searchField, new ColorStateList(states, colorsGreen));

                    titleText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightTitleText));
                    subtitleText.setTextColor(ContextCompat.getColor(activity, R.color.themeNightGreenText));

                    openYoutubeButton.setTextColor(ContextCompat.getColor(activity, R.color.themeNightGreenLinkColor));
                    break;
            }

            // SRC_IN keeps the icon's shape and replaces its colors with the tint.
            DrawableCompat.setTintMode(buttonDrawable, PorterDuff.Mode.SRC_IN);
            searchField.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);

            // Bolds the description text when AlarmUtils.isLocaleExcluded returns true.
            if (AlarmUtils.isLocaleExcluded()) {
                ((TextView)rootView.findViewById(R.id.desc_text_id)).setTypeface(null, Typeface.BOLD);
            }
        } else {
            // Light branch: close and select take the main color and the help link the accent
            // chosen in the first switch.
            ViewCompat.setBackgroundTintList(closeButton, ContextCompat.getColorStateList(activity, detailsTextColor));
            ViewCompat.setBackgroundTintList(selectButton, ContextCompat.getColorStateList(activity, detailsTextColor));

            ViewCompat.setBackgroundTintList(helpLinkButton,
                    ContextCompat.getColorStateList(activity, helpLinkTextIconColor));
        }

        return rootView;
    }

    /**
     * Sizes the dialog window to its content once the window exists; getDialog returns null when
     * the fragment isn't shown as a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT );
        }
    }

    /**
     * Adapter over the result maps. It holds the rows list by reference, and DetailsTask sets a
     * new instance to make the list show the rows.
     */
    private class ResultAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private ArrayList<HashMap<String, String>> items;

        ResultAdapter(Context context, ArrayList<HashMap<String, String>> items){
            super();
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, since rows have no other numeric key.
            return position;
        }

        /**
         * Reuses convertView when given and otherwise inflates the night or light row layout. Each
         * call builds a holder, starts a ThumbnailTask for the row's URL and, when the first row
         * is drawn, swaps the spinner for the list.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                if (AlarmUtils.isNightTheme((preferences))) {
                    convertView = inflater.inflate(R.layout.resultslist_item__night, null);
                } else {
                    convertView = inflater.inflate(R.layout.resultslist_item, null);
                }
            }

            HashMap<String,String> result = items.get(position);

            // A null row returns the bare view without filling it.
            if (result == null) {
                return convertView;
            }

            ViewHolder holder = new ViewHolder(convertView);
            new ThumbnailTask(holder.thumbnailView).execute(result.get("thumbnailUrl"));

            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            if (listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
            }

            holder.lengthText.setText(result.get("videoLength"));

            holder.titleText.setText(result.get("title"));
            holder.channelText.setText(result.get("channel"));
            holder.viewsText.setText(result.get("viewsCount"));

            return convertView;
        }
        /**
         * Looks up the five row views by id inside the given row view.
         */
        class ViewHolder {
            ImageView thumbnailView;
            TextView lengthText;
            TextView titleText;
            TextView channelText;
            TextView viewsText;

            ViewHolder(View view) {
                thumbnailView = view.findViewById(R.id.thumbnail);
                lengthText = view.findViewById(R.id.length);

                titleText = view.findViewById(R.id.title);
                channelText = view.findViewById(R.id.channel);
                viewsText = view.findViewById(R.id.views);
            }
        }
    }

    /**
     * Downloads one thumbnail off the main thread, then sets it on the row's image, or a
     * placeholder if the download failed.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Weak reference, so a pending download doesn't keep the row's ImageView reachable; once
         * it is collected, get() returns null and the result is dropped.
         */
        private final WeakReference imageRef;

        ThumbnailTask(ImageView imageView) {
            this.imageRef = new WeakReference(imageView);
        }

        /**
         * Returns a decoded Bitmap only for an HTTP 200 response. Any other status, an exception
         * or an undecodable stream gives null, and the finally block disconnects on every path.
         */
        private Bitmap downloadBitmap(String address) {
            HttpURLConnection connection = null;

            try {
                URL url = new URL(address);
                connection = (HttpURLConnection) url.openConnection();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();

                    if (inputStream != null) {
                        return BitmapFactory.decodeStream(inputStream);
                    }
                }
            } catch(Exception ex) {

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        protected Bitmap runInBackground(String... urls) {
            return downloadBitmap(urls[0]);
        }

        /**
         * Runs on the main thread through onPostExecute and, like getView, hides the spinner and
         * shows the list. A cancelled task is treated like a failed download.
         */
        protected void showBitmap(Bitmap bitmap) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            if (listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
            }

            if (isCancelled()) {
                bitmap = null;
            }

            ImageView imageView = (ImageView)imageRef.get();
            if (imageView != null) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Drawable placeholderDrawable = ResourcesCompat.getDrawable(imageView.getContext().getResources(), R.drawable.placeholder, null);
                    imageView.setImageDrawable(placeholderDrawable);
                }
            }
        }

        /**
         * Runs on a worker thread; only the first URL is used.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }
    }

    /**
     * Fetches the duration and view count for one video found by SearchTask, then appends a
     * complete row to results on the main thread. collectResults sets generation after
     * construction, and onPostExecute compares it with searchGeneration to drop rows from an older
     * search.
     */
    private class DetailsTask extends AsyncTask<Void, Void, Void> {
        String videoId;
        String thumbnailUrl;
        String duration;
        String title;
        String channelTitle;
        String viewsCount;
        int generation;

        DetailsTask(String videoId, String thumbnailUrl, String title, String channelTitle) {
            this.videoId = videoId;
            this.thumbnailUrl = thumbnailUrl;
            this.title = title;
            this.channelTitle = channelTitle;
        }

        // Converts an ISO 8601 duration such as PT1H2M3S to milliseconds
        long parseDuration(String s) {
            // Strips the two-character prefix "PT", and only the H, M and S designators are read,
            // in that order. Example: "PT1H2M3S" becomes "1H2M3S"; H at index 1 adds 1×3600×1000,
            // leaving "2M3S"; M adds 120000, leaving "3S"; S adds 3000, for 3723000 ms.
            String duration = s.substring(2);

            long lengthMs = 0;
            String lengthStr;

            Object[][] timeChars = {{"H", 3600}, {"M", 60}, {"S", 1}};

            for (Object[] i : timeChars) {
                // A missing unit is skipped, so "PT45S" yields only 45000.
                int index = duration.indexOf((String)i[0]);
                if (index != -1) {
                    lengthStr = duration.substring(0, index);
                    lengthMs = lengthMs + Integer.parseInt(lengthStr) * ((int) (i[1])) * 1000;
                    // Drops the number and its unit letter so the next unit's digits start at
                    // index 0.
                    duration = duration.substring(lengthStr.length() + 1);
                }
            }

            return lengthMs;
        }

        /**
         * Turns the ISO duration into display text through parseDuration, working in whole
         * seconds.
         */
        private String formatDuration(String s) {
            long millis = parseDuration(s);

            long lengthSecs = millis / 1000;

            String hours;
            String hoursStr;
            String mins;
            String minsStr;
            String secsStr;

            // A zero length is shown as "Live". Lengths under an hour print as
            // minutes:seconds with unpadded minutes, e.g. 125 gives "2:05". Longer lengths print
            // as hours:minutes:seconds, e.g. 3723 gives "1:02:03".
            if (lengthSecs == 0) {
                return  "Live";
            } else if (lengthSecs < 3600) {
                long secs = lengthSecs % 60;
                mins = Long.toString(lengthSecs / 60);
                secsStr = Long.toString(secs);

                if (secs < 10) {
                    secsStr = "0" + secsStr;
                }
            } else {
                // Minutes within the hour: 3605 s gives hours 1, minutes 0 and seconds 5, padded
                // to "1:00:05".
                long mins2 = lengthSecs / 60 % 60;
                hours = Long.toString(lengthSecs / 3600);
                long secs = lengthSecs % 60;
                minsStr = Long.toString(mins2);
                secsStr = Long.toString(secs);

                if (mins2 < 10) {
                    minsStr = "0" + mins2 ;
                }

                if (secs < 10) {
                    secsStr = "0" + secs;
                }

                return hours + ":" + minsStr + ":" + secsStr;
            }

            return mins + ":" + secsStr;
        }

        /**
         * Abbreviates with truncating integer division and appends " views". Examples: 1500000
         * gives "1M views", 2500 gives "2K views" and 999 stays "999 views".
         */
        private String formatViews(long viewsCount) {
            String formattedCount;

            formattedCount = Long.toString(viewsCount);

            if (viewsCount >= 1000000) {
                formattedCount = (int) (viewsCount / 1000000) + "M";
            } else if (viewsCount >= 1000) {
                formattedCount = (int) (viewsCount / 1000) + "K";
            }

            formattedCount = formattedCount + " views";

            return formattedCount;
        }

        /**
         * Runs on a worker thread. It sends one videos.list request for this id, limited to
         * contentDetails and statistics, using the static service SearchTask built and the API key
         * from properties. A null or empty item list leaves duration and viewsCount null; an
         * IOException is printed and leaves them the same way.
         */
        protected Void doInBackground(Void... params) {
            try {
                YouTube.Videos.List videoRequest = youTubeService.videos().list(Arrays.asList("contentDetails", "statistics"));
                videoRequest.setId(Arrays.asList(videoId));
                videoRequest.setFields("items/contentDetails, items/statistics");
                videoRequest.setKey(
                        properties.getProperty("youtube.apikeyandroidNew"));

                VideoListResponse listResponse = videoRequest.execute();
                List<Video> videoList = listResponse.getItems();

                if (videoList != null && videoList.size() > 0) {
                    Video video = videoList.get(0);
                    VideoStatistics statistics = video.getStatistics();
                    VideoContentDetails contentDetails = video.getContentDetails();

                    // Missing statistics count as 0 views.
                    long views = statistics != null ? statistics.getViewCount().longValue() : 0;

                    String duration = contentDetails.getDuration();
                    // A missing duration shows as an empty string.
                    this.duration = duration != null ? this.formatDuration(duration) : "";
                    this.viewsCount = this.formatViews(views);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread, and rows from an older search return before touching results.
         * Otherwise the row is appended, and when results reaches expectedResultCount a new
         * ResultAdapter is set. Example: with 10 expected, the tenth arrival shows the list; with
         * -1, every arrival resets the adapter.
         */
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);

            if (generation != searchGeneration) {
                return;
            }

            HashMap<String,String> element = new HashMap<String,String>();

            element.put("videoId", videoId);
            element.put("thumbnailUrl", thumbnailUrl);
            element.put("videoLength", duration);

            element.put("title", title);
            element.put("channel", channelTitle);
            element.put("viewsCount", viewsCount);

            results.add(element);
            int size = results.size();

            if(size == expectedResultCount || expectedResultCount == -1) {
                listView.setAdapter(new ResultAdapter(activity, results));
            }
        }
    }

    /**
     * Sends the search request for one query and starts the DetailsTask chain.
     */
    private class SearchTask extends AsyncTask<String, Void, Void> {
        /**
         * The field initializer runs in the constructor, on the thread that calls startSearch,
         * after searchGeneration was raised, so it captures this search's number.
         */
        final int generation = searchGeneration;
        /**
         * Set only when an Exception escapes the request, and read in onPostExecute on the main
         * thread.
         */
        boolean failed;

        /**
         * Shows the list and a "Search failed" toast only for the current search; a stale failure
         * stays silent. A success does nothing here, because rows arrive through DetailsTask.
         */
        @Override
        protected void onPostExecute(Void params) {
            if (failed && generation == searchGeneration) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                Toast.makeText(activity, "Search failed", Toast.LENGTH_SHORT).show();
            }
        }

        protected Void doInBackground(String... searchTerms) {
            try {
                // The initializer adds nothing to requests; the key set on each request is what
                // the service receives.
                final HttpRequestInitializer requestInitializer = new HttpRequestInitializer() {
                    public void initialize(HttpRequest request) {
                        // Do nothing.
                    }
                };

                // Rebuilds the shared static service for each search with the transport and JSON
                // factory from YouTubeApi; the DetailsTasks started below use this instance.
                youTubeService = new YouTube.Builder(YouTubeApi.transport, YouTubeApi.jsonFactory, requestInitializer).setApplicationName("Alarm clock").build();

                String queryTerm = searchTerms[0];

                YouTube.Search.List search = youTubeService.search().list(Arrays.asList("id", "snippet"));
                search.setKey(properties.getProperty("youtube.apikeyandroidNew"));
                search.setQ(queryTerm);
                search.setType(Arrays.asList("video"));
                // The field filter limits the response to the id kind, video id, title, default
                // thumbnail URL and channel title, and at most 10 items are requested.
                search.setFields("items(id/kind,id/videoId,snippet/title,snippet/thumbnails/default/url, snippet/channelTitle)");
                search.setMaxResults(10L);

                SearchListResponse searchResponse = search.execute();

                List<SearchResult> searchResultList = searchResponse.getItems();
                // A search that was replaced while its request ran sets nothing and starts no
                // DetailsTask. The expected count is stored before any DetailsTask of this search
                // is started.
                if (searchResultList != null && generation == searchGeneration) {
                    expectedResultCount = ListUtils.toList(searchResultList).size();

                    Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();
                    collectResults(iteratorSearchResults, queryTerm);
                }
            } catch (Exception exception) {
                failed = true;
                exception.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return null;
        }

        /**
         * Starts one DetailsTask per item whose kind is youtube#video, passing its id, default
         * thumbnail URL, title and channel, and copying this search's generation. Items of other
         * kinds start nothing.
         */
        private void collectResults(Iterator iteratorSearchResults, String queryTerm) {
            while(iteratorSearchResults.hasNext()) {
                SearchResult singleResult = (SearchResult)iteratorSearchResults.next();
                ResourceId rId = singleResult.getId();

                if (rId.getKind().equals("youtube#video")) {
                    Thumbnail thumbnail = singleResult.getSnippet().getThumbnails().getDefault();

                    DetailsTask detailsTask = new DetailsTask(rId.getVideoId(), thumbnail.getUrl(), singleResult.getSnippet().getTitle(), singleResult.getSnippet().getChannelTitle());
                    detailsTask.generation = generation;
                    detailsTask.execute();
                }
            }
        }
    }
}
