/*
 * Shows saved stopwatch exercises as a list and, when one is picked, the sessions recorded for it
 * in a second list that takes the first one's place. Both lists, an empty message and a search box
 * share one screen, and moving between them only changes their visibility. handleBack reads that
 * visibility to decide whether back returns to the list or closes the screen. Exercises come from
 * ExerciseRepository and sessions from SessionRepository. The results field mirrors what the list
 * adapter shows, so deletions by position line up, and the selected exercise id survives
 * recreation through the saved instance state.
 */
package com.telnovio.alarmclocknew.stopwatch.UI;

import adapters.ItemAdapter;
import adapters.ItemAdapter.ItemListener;
import adapters.SessionAdapter;

import app.repo.ExerciseRepository;
import app.repo.SessionRepository;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import app.timer.IndexedLabel;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

import java.util.ArrayList;
import java.util.List;

public class ResultsActivity extends AppCompatActivity {

    private ExerciseRepository  exerciseStore;
    private SessionRepository sessionStore;

    private RecyclerView resultsList;
    private RecyclerView detailList;

    private TextView emptyMessage;

    private ItemAdapter resultsAdapter;
    private SessionAdapter  detailAdapter;

    /**
     * Holds the IndexedLabel items in the order the results adapter shows them, either every
     * exercise from loadResults or a filtered subset, so an adapter position indexes the same
     * exercise here.
     */
    private List results;

    /**
     * Boxed so that null means nothing has been selected yet; onSaveInstanceState writes the id
     * only when it is non-null.
     */
    private Integer selectedExerciseId;

    SharedPreferences prefs;

    private Toolbar toolbar;


    /**
     * Shown only when more than seven exercises are loaded, and hidden whenever a detail view
     * opens.
     */
    SearchView searchView;

    /**
     * The selected exercise id is kept so onSaveInstanceState can store it and restoreSelection can
     * reopen the same detail view after recreation.
     */
    ItemListener itemListener = new ItemListener() {
        @Override
        public void onItemSelected(int exerciseId) {
            selectedExerciseId = exerciseId;
            showExerciseDetails(exerciseId);
        }

        @Override
        public void onItemDeleted(int position) {
            removeItem(position);
        }
    };




    /* Register OnBackPressed callback for detail/home logic. */

    private void registerBackCallback() {
        getOnBackPressedDispatcher()
                .addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        handleBack();
                    }
                });
    }

    /* Find the item view, fade+slide it out, delete from repository + adapter. */

    private void removeItem(int position) {
        // A view holder exists only for rows currently laid out; for any other position this is
        // null and the call ends without deleting anything.
        RecyclerView.ViewHolder vh = resultsList.findViewHolderForAdapterPosition(position);
        if (vh != null) {
            vh.itemView.animate()
                    .translationX(vh.itemView.getWidth())
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(new android.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(android.animation.Animator animation) {
                            // Deletion waits for the 300 ms slide-out to finish, so the row leaves
                            // the screen before its data changes. The exercise is deleted from the
                            // store by its own index, not its list position, and then removed at
                            // the same position from both results and the adapter to keep them
                            // aligned.
                            IndexedLabel exercise = (IndexedLabel) results.get(position);
                            exerciseStore.deleteExercise(exercise.getIndex());

                            results.remove(position);
                            resultsAdapter.removeItem(position);
                            resultsList.invalidate();
                            resultsList.requestLayout();

                            // Deleting the last exercise switches to the no-results message, which
                            // handleBack treats as the list screen.
                            if (results.isEmpty()) showEmptyMessage();
                        }
                    });
        }
    }

    /**
     * The results field follows the filtered items, so removeItem finds the exercise at the same
     * position the adapter shows.
     */
    private void filterResults(String query) {
        List filtered = exerciseStore.searchExercises(query);
        results = filtered;
        resultsAdapter.setItems(filtered);
    }




    /* Swap to results view when going back to results list. */

    private void showResultsList() {
        emptyMessage.setVisibility(View.GONE);
        // The transition starts before the visibility changes so that it animates the swap from
        // the detail list back to the results list.
        TransitionManager.beginDelayedTransition((ViewGroup) resultsList.getParent());
        detailList.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
        toolbar.setTitle(getString(R.string.title_results));
    }


    private void restoreSelection(Bundle savedInstanceState) {
        // The key is present only when an exercise was selected before recreation, so a fresh
        // start stays on the list.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedExerciseId")) {
            selectedExerciseId = savedInstanceState.getInt("selectedExerciseId");
            showExerciseDetails(selectedExerciseId);
        }
    }

    private void showEmptyMessage() {
        // handleBack compares against this exact text to tell the no-results screen apart from a
        // detail view that has no sessions.
        emptyMessage.setText(getString(R.string.alert_activity_no_results));
        emptyMessage.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
    }

    private void initStores() {
        sessionStore       = new SessionRepository(getApplicationContext());
        exerciseStore        = new ExerciseRepository(getApplicationContext());
    }

    private void bindViews() {
        resultsList     = findViewById(R.id.resultsList);
        detailList = findViewById(R.id.resultsDetailList);
        emptyMessage    = findViewById(R.id.emptyMessage);
        searchView = findViewById(R.id.searchView);
    }

    private void loadResults() {
        // Needs setupAdapters to have run first, because a non-empty result goes straight into
        // resultsAdapter.
        results = exerciseStore.getAllExercises();
        if (results.isEmpty()) {
            showEmptyMessage();
        } else {
            emptyMessage.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            resultsAdapter.setItems(results);
        }
    }

    private void showExerciseDetails(int exerciseId) {
        List sessions = sessionStore.getSessionsForExercise(exerciseId);
        // An exercise with no sessions hides both lists and shows the empty message without
        // changing its text, so the message keeps whatever text it already had.
        if (sessions.isEmpty()) {
            detailList.setVisibility(View.GONE);
            resultsList.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.GONE);
            // The transition runs only when coming from the list; picking again while the detail
            // list is showing just replaces the sessions.
            if (detailList.getVisibility() == View.GONE) {
                TransitionManager.beginDelayedTransition((ViewGroup) detailList.getParent());
                detailList.setVisibility(View.VISIBLE);
                resultsList.setVisibility(View.GONE);
            }
            detailAdapter.setSessions(sessions);
        }
        // The title is set in both branches, so the toolbar names the exercise even when it has no
        // sessions.
        String exerciseName = exerciseStore.getExercise(exerciseId).getLabel();
        toolbar.setTitle(exerciseName);
        searchView.setVisibility(View.GONE);
    }


    private void handleBack() {
        // Example: a detail view with sessions has the results list GONE and the message GONE, so
        // back shows the list. On the no-results screen the message is VISIBLE with the no-results
        // text, so back finishes. With the list visible, back also finishes.
        if (resultsList.getVisibility() != View.VISIBLE
                && !(emptyMessage.getVisibility() == View.VISIBLE
                && emptyMessage.getText().toString().equals(getString(R.string.alert_activity_no_results)))
        ) {
            showResultsList();
        } else {
            finish();
        }
    }

    private void setupAdapters() {
        // Results list
        resultsAdapter = new ItemAdapter(this,
                new ArrayList<>(), itemListener);
        resultsList.setAdapter(resultsAdapter);

        // Detail list
        detailAdapter  = new SessionAdapter(this,
                detailList);
        detailList.setAdapter(detailAdapter);

        // Layout managers
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        detailList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Up navigation is enabled only when the layout has a toolbar and the support action
            // bar is set; onOptionsItemSelected sends its home press to handleBack.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    private void registerItemListener() {
        resultsAdapter.setListener(itemListener);
    }

    private void setupSearch() {
        if (searchView != null) {
            // Reads the adapter count, so this must run after loadResults. For example, 8
            // exercises show the search box and 7 hide it.
            if(resultsAdapter.getItemCount() > 7){
                searchView.setVisibility(View.VISIBLE);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Filtering runs only on submit; onQueryTextChange returns false, so typed
                        // text alone leaves the list as it is.
                        filterResults(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
            }
            else{
                searchView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme is applied before setContentView so the layout inflates with the chosen style.
        setTheme(AlarmUtils.getThemeStyle(prefs));
        setContentView(R.layout.activity_results);

        // Order matters: views are bound before the toolbar and adapters use them, adapters exist
        // before loadResults fills them, search reads the loaded count, and the saved selection is
        // restored last so it replaces the initial list view.
        bindViews();
        initStores();

        setupToolbar();
        setupAdapters();

        loadResults();
        setupSearch();

        registerItemListener();

        restoreSelection(savedInstanceState);

        registerBackCallback();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow follows the same rule as the system back button.
        if (item.getItemId() == android.R.id.home) {
            handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedExerciseId != null) {
            outState.putInt("selectedExerciseId", selectedExerciseId);
        }
    }
}
