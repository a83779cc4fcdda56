/*
 * Shows a themed dialog that lists song titles, whose paths are passed in a parallel array, and
 * plays a preview through one MediaPlayer when a song is tapped. On OK it hands the chosen title
 * and path to a RingtoneSelectionListener. newInstance stores the arrays in the arguments,
 * onCreate reads them back, and onCreateDialog builds the list, the optional search bar and the
 * buttons. For lists of more than ten titles, a search field refilters the list on every keystroke
 * through filterSongs, which keeps the filtered titles and paths in step. The preview player is
 * released on OK, Cancel, cancel and destroy.
 */
package com.telnovio.alarmclocknew;

import tones.RingtoneSelectionListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SongPickerDialog extends DialogFragment {

    SharedPreferences prefs;
    /**
     * Must be set through setListener before OK is pressed, because the positive button calls it
     * directly.
     */
    RingtoneSelectionListener listener;
    String[] songTitles;
    /**
     * Titles and paths of the rows currently shown, kept at matching positions; they start as full
     * copies and are rebuilt by filterSongs.
     */
    ArrayList filteredTitles;
    String[] songPaths;
    ArrayList filteredPaths;
    /**
     * Path reported on OK; it starts as the path passed in and changes on each tap.
     */
    String selectedSongPath;
    ListView songList;
    /**
     * Created once in onCreate and set to null once released, so stopPreview can run more than
     * once.
     */
    private MediaPlayer previewPlayer;
    /**
     * After onCreateDialog this is an index into the full arrays. After a tap or a filter it is a
     * position in the shown list. It is -1 when a filter hides the selected song.
     */
    int selectedIndex = -1;
    /**
     * Stays null until a known path or a tap supplies a title; OK then leaves the title extra out.
     */
    String selectedTitle;
    Activity activity;
    View rootView;
    AppCompatEditText searchEditText;

    /**
     * Titles and paths are later paired by index, so both arrays must have the same order and
     * length.
     */
    static SongPickerDialog newInstance(String[] songs, String[] songPaths, String selectedSongPath) {
        SongPickerDialog frag = new SongPickerDialog();
        Bundle args = new Bundle();
        args.putStringArray("songs", songs);
        args.putStringArray("path", songPaths);
        args.putString("selectedSongPath", selectedSongPath);
        frag.setArguments(args);
        return frag;
    }

    /**
     * reset returns the player to idle so each tap can set a new source. If setting the source or
     * preparing fails, that IOException is swallowed; a later call on the player may then throw
     * IllegalStateException, which the tap handler catches.
     */
    private void playPreview(String songPath) {
        previewPlayer.reset();
        try {
            previewPlayer.setDataSource(songPath);
        } catch (IOException e) {

        }
        try {
            previewPlayer.prepare();
        } catch (IOException e) {
        }
        previewPlayer.start();
    }

    /**
     * Releases the native player and clears the field; the null check makes repeated calls do
     * nothing.
     */
    private void stopPreview() {
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
    }

    /**
     * Rebuilds the shown list from the full arrays and moves the highlight to the current song if
     * it survives the filter. For example, with the text "ro", the title "Rock Song" lowers to
     * "rock song", contains "ro", and is added together with the path at the same original index.
     */
    private void filterSongs(CharSequence matchText) {
        int textLength = matchText.length();
        selectedIndex = -1;
        // Store our filtered results in a new array list, so we don't destroy our original list.
        try {
            // The lists still hold the last call's matches, so they are emptied first; while they
            // are still null, the NullPointerException branch creates them.
            filteredTitles.clear();
            filteredPaths.clear();
        } catch (NullPointerException ex) {
            filteredTitles = new ArrayList();
            filteredPaths = new ArrayList();
        }
        // Counts positions in the full arrays so that each kept title is paired with its own path.
        int originalIndexByteArray = 0;
        // Filter out our results from the master list.
        for (String filteredString : songTitles) {
            // A title shorter than the search text cannot contain it and is skipped; empty text
            // keeps every title, which restores the full list.
            if (textLength <= filteredString.length()) {
                // We'll compare as lower case so it's not case sensitive.
                String filteredLower = filteredString;
                CharSequence matchTextLower = matchText.toString();
                // If lowering the case fails, the strings are compared as given.
                try {
                    filteredLower = filteredString.toLowerCase(Locale.getDefault());
                    matchTextLower = matchText.toString().toLowerCase(Locale.getDefault());
                } catch (Exception e) {

                }
                if (filteredLower.contains(matchTextLower)) {
                    filteredTitles.add(filteredString);
                    filteredPaths.add(songPaths[originalIndexByteArray]);
                    // The selection follows the song, not the row; its new position is the last
                    // index of the growing list.
                    if (selectedSongPath != null && songPaths[originalIndexByteArray].equals(selectedSongPath)) {
                        selectedIndex = filteredTitles.size() - 1;
                    }
                }
            }
            originalIndexByteArray++;
        }
        // A fresh adapter is built on each call; under the night theme rows are white and bold or
        // medium sans-serif, otherwise they are black.
        ListAdapter newFilteredList = new ArrayAdapter(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, filteredTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                if (AlarmUtils.isNightTheme(prefs)) {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                    if (AlarmUtils.isLocaleExcluded()) {
                        textView.setTypeface(null, Typeface.BOLD);
                    } else {
                        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    }
                } else {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                }
                return textView;
            }
        };
        songList.setAdapter(newFilteredList);
        // searchEditText is always set here, because filterSongs is only reached from its text
        // watcher. Focus moves to the list so setSelection can highlight the row, then back to the
        // field so typing continues. Without a match the selector turns transparent, so no stale
        // row looks selected.
        if (selectedIndex >= 0) {
            songList.setSelector(getSelectorColor());
            songList.requestFocusFromTouch();
            songList.setSelection(selectedIndex);
            searchEditText.requestFocusFromTouch();
        } else {
            songList.setSelector(android.R.color.transparent);
        }
    }

    /**
     * Returns a color resource id used as the list selector. Theme colors 5 to 8 each have a dark
     * selector, and any other value falls back to black; with no saved color, the default 6 gives
     * the blue one.
     */
    int getSelectorColor() {
        int color = R.color.black;
        switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 5:
                color = R.color.default_dark_selector;
                break;
            case 6:
                color = R.color.blue_dark_selector;
                break;
            case 7:
                color = R.color.green_dark_selector;
                break;
            case 8:
                color = R.color.orange_dark_selector;
                break;
            default:
                break;
        }
        return color;
    }

    public void setListener(RingtoneSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Covers a back press or an outside touch, which bypass the buttons, so the preview does
        // not keep playing.
        stopPreview();
        super.onCancel(dialog);
    }

    @Override
    public void onDestroy() {
        // Stops playback when the fragment goes away by any other route; this does nothing if the
        // player was already released.
        stopPreview();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance; the player is made once here and reused for every
        // preview.
        songTitles = getArguments().getStringArray("songs");
        songPaths = getArguments().getStringArray("path");
        selectedSongPath = getArguments().getString("selectedSongPath");
        previewPlayer = new MediaPlayer();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView;
        // The night and day layouts are separate files that supply the same view ids.
        if (AlarmUtils.isNightTheme(prefs)) {
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.song_picker_title_night, null);
        } else {
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.song_picker_title, null);
        }
        rootView = dialogView;
        songList = dialogView.findViewById(android.R.id.list);
        // Uses the same row styling as filterSongs, applied to the full title array.
        ListAdapter myAdapter = new ArrayAdapter(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, songTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                if (AlarmUtils.isNightTheme(prefs)) {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                    if (AlarmUtils.isLocaleExcluded()) {
                        textView.setTypeface(null, Typeface.BOLD);
                    } else {
                        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    }
                } else {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                }
                return textView;
            }
        };
        songList.setAdapter(myAdapter);
        // This index counts positions in the full arrays. An unknown path falls back to 0.
        // A known path also gives its title, so OK pressed without a tap reports the current song.
        selectedIndex = AlarmUtils.indexOfString(songPaths, selectedSongPath, getActivity());
        if (selectedIndex == -1) {
            selectedIndex = 0;
        } else {
            selectedTitle = songTitles[selectedIndex];
        }
        // Full copies let tap positions map to paths before any search runs; filterSongs later
        // replaces their contents.
        filteredPaths = new ArrayList(Arrays.asList(songPaths));
        filteredTitles = new ArrayList(Arrays.asList(songTitles));
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    // A tap selects by position in the shown list, so filteredPaths gives the
                    // right path even after filtering.
                    selectedIndex = position;
                    selectedSongPath = (String) filteredPaths.get(position);
                    selectedTitle = (String) filteredTitles.get(selectedIndex);
                    // Shows the highlight in the theme's selector color, then returns focus to the
                    // search field when it exists.
                    songList.setSelector(getSelectorColor());
                    songList.requestFocusFromTouch();
                    songList.setSelection(selectedIndex);
                    if (searchEditText != null) {
                        searchEditText.requestFocusFromTouch();
                    }
                    String songPath = (String) filteredPaths.get(position);
                    if (songPath != null) {
                        playPreview(songPath);
                    }
                } catch (IllegalArgumentException e) {
                    // Preview failures land here and are only logged, so the selection set above
                    // is kept.
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        // The divider only appears in the night layout.
        if (!AlarmUtils.isNightTheme(prefs)) {
            LinearLayout divider = dialogView.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        }

        final TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        final LinearLayout layout1 = dialogView.findViewById(R.id.layout1);
        layout1.setVisibility(View.VISIBLE);
        final FrameLayout searchContainer = dialogView.findViewById(R.id.search_container);
        final AppCompatImageButton searchButton = dialogView.findViewById(R.id.search_btn);
        final AppCompatImageButton searchVoiceButton = dialogView.findViewById(R.id.search_voice_btn);
        final AppCompatImageButton clearSearchTextButton = dialogView.findViewById(R.id.search_clear);
        final AppCompatImageButton closeSearchButton = dialogView.findViewById(R.id.search_close_btn);

        // Search is only offered for longer song lists
        if (songTitles != null && songTitles.length > 10) {
            // With ten or fewer titles, searchEditText stays null and none of these listeners are
            // set, which is why later code checks it for null.
            searchEditText = dialogView.findViewById(R.id.search_src_text);
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done on the keyboard closes search just as the close button does; other
                    // actions return false so they get default handling.
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                            closeSearchButton.performClick();
                            return true;
                    }
                    return false;
                }
            });

            searchContainer.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            // Opens the search bar: it hides the search icon, shows the field with its voice and
            // close buttons, and toggles the soft keyboard on.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButton.setVisibility(View.GONE);
                    searchVoiceButton.setVisibility(View.VISIBLE);
                    closeSearchButton.setVisibility(View.VISIBLE);
                    searchEditText.setVisibility(View.VISIBLE);
                    searchEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                }
            });

            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Typed text swaps the voice and close buttons for the clear button, and
                    // emptying the field restores them. Every change, including the empty one,
                    // refilters the list.
                    if (s.length() > 0) {
                        searchVoiceButton.setVisibility(View.GONE);
                        if (clearSearchTextButton.getVisibility() != View.VISIBLE) {
                            clearSearchTextButton.setVisibility(View.VISIBLE);
                            closeSearchButton.setVisibility(View.GONE);
                        }
                    } else {
                        searchVoiceButton.setVisibility(View.VISIBLE);
                        clearSearchTextButton.setVisibility(View.GONE);
                        closeSearchButton.setVisibility(View.VISIBLE);
                    }
                    filterSongs(s);
                }
            });

            // Setting empty text fires onTextChanged, which restores the buttons and the full
            // list.
            clearSearchTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEditText.setText("");
                }
            });

            // Hides the search bar and toggles the soft keyboard again to close it; the typed text
            // and its filter remain.
            closeSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButton.setVisibility(View.VISIBLE);
                    searchVoiceButton.setVisibility(View.GONE);
                    closeSearchButton.setVisibility(View.GONE);
                    searchEditText.setVisibility(View.GONE);
                    searchEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                }
            });
        }

        if (AlarmUtils.isNightTheme(prefs) && AlarmUtils.isLocaleExcluded()) {
            dialogTitle.setTypeface(null, Typeface.BOLD);
        }

        // Colors 1 to 4 only tint the header and the voice button. Colors 5 to 8 also color the
        // title, the search field and every search button, and other values keep the layout's
        // look. The default 6 applies when nothing is saved.
        switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                layout1.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                searchVoiceButton.setColorFilter(ContextCompat.getColor(activity, R.color.white_editable_color), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                layout1.setBackgroundColor(ContextCompat.getColor(activity, R.color.purple));
                searchVoiceButton.setColorFilter(ContextCompat.getColor(activity, R.color.white_editable_color), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                layout1.setBackgroundColor(ContextCompat.getColor(activity, R.color.yellow));
                searchVoiceButton.setColorFilter(ContextCompat.getColor(activity, R.color.white_editable_color), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 4:
                layout1.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue));
                searchVoiceButton.setColorFilter(ContextCompat.getColor(activity, R.color.white_editable_color), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 5:
                layout1.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                dialogTitle.setTextColor(ContextCompat.getColor(activity, R.color.default_text_color));
                // The field is absent for short lists, so it is only styled when it exists.
                if (searchEditText != null) {
                    ViewCompat.setBackgroundTintList(searchEditText, ContextCompat.getColorStateList(activity, R.color.default_text_color));
                    searchEditText.setTextColor(ContextCompat.getColor(activity, R.color.default_text_color));
                }
                closeSearchButton.setColorFilter(ContextCompat.getColor(activity, R.color.default_linkcolor), android.graphics.PorterDuff.Mode.SRC_IN);
                searchVoiceButton.setColorFilter(ContextCompat.getColor(activity, R.color.default_linkcolor), android.graphics.PorterDuff.Mode.SRC_IN);
                searchButton.setColorFilter(ContextCompat.getColor(activity, R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_IN);
                clearSearchTextButton.setColorFilter(ContextCompat.getColor(activity, R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 6:
                layout1.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_material));
                dialogTitle.setTextColor(ContextCompat.getColor(activity, R.color.blue_text_color));
                if (searchEditText != null) {
                    ViewCompat.setBackgroundTintList(searchEditText, ContextCompat.getColorStateList(activity, R.color.blue_text_color));
                    searchEditText.setTextColor(ContextCompat.getColor(activity, R.color.blue_text_color));
                }
                closeSearchButton.setColorFilter(ContextCompat.getColor(activity, R.color.blue_linkcolor), android.graphics.PorterDuff.Mode.SRC_IN);
                searchVoiceButton.setColorFilter(ContextCompat.getColor(activity, R.color.blue_linkcolor), android.graphics.PorterDuff.Mode.SRC_IN);
                searchButton.setColorFilter(ContextCompat.getColor(activity, R.color.blue_text_color), android.graphics.PorterDuff.Mode.SRC_IN);
                clearSearchTextButton.setColorFilter(ContextCompat.getColor(activity, R.color.blue_text_color), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 7:
                layout1.setBackgroundColor(ContextCompat.getColor(activity, R.color.green_material));
                dialogTitle.setTextColor(ContextCompat.getColor(activity, R.color.green_text_color));
                if (searchEditText != null) {
                    ViewCompat.setBackgroundTintList(searchEditText, ContextCompat.getColorStateList(activity, R.color.green_text_color));
                    searchEditText.setTextColor(ContextCompat.getColor(activity, R.color.green_text_color));
                }
                closeSearchButton.setColorFilter(ContextCompat.getColor(activity, R.color.green_linkcolor), android.graphics.PorterDuff.Mode.SRC_IN);
                searchVoiceButton.setColorFilter(ContextCompat.getColor(activity, R.color.green_linkcolor), android.graphics.PorterDuff.Mode.SRC_IN);
                searchButton.setColorFilter(ContextCompat.getColor(activity, R.color.green_text_color), android.graphics.PorterDuff.Mode.SRC_IN);
                clearSearchTextButton.setColorFilter(ContextCompat.getColor(activity, R.color.green_text_color), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 8:
                layout1.setBackgroundColor(ContextCompat.getColor(activity, R.color.orange_material));
                dialogTitle.setTextColor(ContextCompat.getColor(activity, R.color.orange_text_color));
                if (searchEditText != null) {
                    ViewCompat.setBackgroundTintList(searchEditText, ContextCompat.getColorStateList(activity, R.color.orange_text_color));
                    searchEditText.setTextColor(ContextCompat.getColor(activity, R.color.orange_text_color));
                }
                closeSearchButton.setColorFilter(ContextCompat.getColor(activity, R.color.orange_linkcolor), android.graphics.PorterDuff.Mode.SRC_IN);
                searchVoiceButton.setColorFilter(ContextCompat.getColor(activity, R.color.orange_linkcolor), android.graphics.PorterDuff.Mode.SRC_IN);
                searchButton.setColorFilter(ContextCompat.getColor(activity, R.color.orange_text_color), android.graphics.PorterDuff.Mode.SRC_IN);
                clearSearchTextButton.setColorFilter(ContextCompat.getColor(activity, R.color.orange_text_color), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            default:
                break;
        }

        // Colors 1 to 4 have their own dialog style; every other value, 5 to 8 included, uses the
        // light one.
        int themeRes = R.style.DialogTitleLight;
        switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                themeRes = R.style.DialogTitleRed;
                break;
            case 2:
                themeRes = R.style.DialogTitlePurple;
                break;
            case 3:
                themeRes = R.style.DialogTitleYellow;
                break;
            case 4:
                themeRes = R.style.DialogTitleBlue;
                break;
            default:
                break;
        }

        // Wrapping the activity in the chosen style themes the dialog's buttons and text.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), themeRes));
        return builder.setView(dialogView).setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener reads the result from the "title" and "path" extras. With
                        // no song chosen there is no title, and the listener keeps its tone.
                        Intent ringtoneIntent = new Intent();
                        Bundle bundle = new Bundle();
                        if (selectedTitle != null) {
                            bundle.putString("title", selectedTitle);
                        }
                        // The path is put in every time, and it may be null if none was passed in
                        // and no song was tapped.
                        bundle.putString("path", selectedSongPath);
                        ringtoneIntent.putExtras(bundle);

                        // The preview is stopped only after the listener has the result; dismiss
                        // then closes the dialog.
                        listener.onRingtonePicked(ringtoneIntent);
                        stopPreview();
                        dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports nothing to the listener; it only stops the preview and
                        // closes.
                        stopPreview();
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the night theme changes the window: the title bar is removed, the background is set
        // for colors 5 to 8, and the size wraps its content. getDialog can return null, so the
        // dialog is checked first.
        if (AlarmUtils.isNightTheme(prefs)) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
                    case 5:
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.default_material_dark)));
                        break;
                    case 6:
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.blue_material_dark)));
                        break;
                    case 7:
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.green_material_dark)));
                        break;
                    case 8:
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.orange_material_dark)));
                        break;
                    default:
                        break;
                }
                dialog.getWindow().setLayout(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Buttons are styled after super.onStart, which shows the dialog, so getButton returns
        // them.
        if (AlarmUtils.isNightTheme(prefs)) {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
            if (AlarmUtils.isLocaleExcluded()) {
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
            } else {
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }
        }
        // Hebrew, under both of its codes, and Arabic get a right-to-left layout; every other
        // language is set to left-to-right.
        if (MyAppClass.languageCode.equals("he") ||
                MyAppClass.languageCode.equals("iw") ||
                MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

}
