/*
 * Lists saved sessions with their name, total time and a summary of up to three laps, and handles
 * deleting a session and showing its full lap list. Deletion goes through showDeleteDialog and
 * then deleteSession. deleteSession slides the row out and removes it from the repository and the
 * list only when the animation ends. The more-laps link reloads the session by id from
 * SessionRepository and shows every lap in a SessionDetailsDialog. Dialog theme and text color
 * come from the shared preferences through AlarmUtils, and the context must be a FragmentActivity
 * for the details dialog to open.
 */
package adapters;

import app.repo.SessionRepository;
import app.timer.Session;
import app.timer.TimerRecord;
import app.timer.ui.SessionDetailsDialog;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SessionAdapter extends RecyclerView.Adapter {
    SharedPreferences preferences;
    /**
     * Kept so deleteSession can find the on-screen view holder to animate.
     */
    private RecyclerView recyclerView;
    private List<Session> sessions = new ArrayList();
    private Context context;

    public SessionAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.recyclerView = recyclerView;
    }

    /**
     * Builds at most three lines, numbered from the list position rather than the record's lap
     * number, each with total elapsed time and then lap duration; with five laps it prints lines
     * #1 to #3 followed by "...".
     */
    private String summarizeLaps(List<TimerRecord> laps) {
        StringBuilder summary = new StringBuilder();
        int i = 0;
        while (i < laps.size() && i < 3) {
            TimerRecord lap = laps.get(i);
            Locale locale = Locale.getDefault();
            Object[] args = new Object[3];
            args[0] = i + 1;
            args[1] = formatTime(lap.getTotalElapsed());
            args[2] = formatTime(lap.getLapDuration());
            summary.append(String.format(locale, "#%d   %s   +%s\n", args));
            i++;
        }
        if (laps.size() > 3) {
            summary.append("...");
        }
        return summary.toString();
    }

    /**
     * Same line format as summarizeLaps but for every lap with no limit; an empty list yields an
     * empty string.
     */
    private String formatAllLaps(List<TimerRecord> laps) {
        StringBuilder summary = new StringBuilder();
        int i = 0;
        while (i < laps.size()) {
            TimerRecord lap = laps.get(i);
            Locale locale = Locale.getDefault();
            Object[] args = new Object[3];
            args[0] = i + 1;
            args[1] = formatTime(lap.getTotalElapsed());
            args[2] = formatTime(lap.getLapDuration());
            summary.append(String.format(locale, "#%d   %s   +%s\n", args));
            i++;
        }
        return summary.toString();
    }

    /**
     * Worked example: 3,723,450 ms gives 45 hundredths, 3 s, 2 min and 1 h, printed as
     * 01:02:03.45; with zero hours and minutes only seconds and hundredths are shown.
     */
    private String formatTime(long millis) {
        int hundredths = (int) ((millis % 1000) / 10);
        int seconds = (int) ((millis / 1000) % 60);
        int minutes = (int) ((millis / 60000) % 60);
        int hours = (int) ((millis / 3600000) % 24);
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d.%02d", hours, minutes, seconds, hundredths);
        }
        if (minutes > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d.%02d", minutes, seconds, hundredths);
        }
        return String.format(Locale.getDefault(), "%02d.%02d", seconds, hundredths);
    }

    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        deleteSession(position);
    }

    private void showDeleteDialog(int position, View view) {
        AlertDialog dialog = new AlertDialog.Builder(this.context, AlarmUtils.getThemeStyle(this.preferences)).setMessage(this.context.getString(R.string.dialog_delete_item_message)).setPositiveButton(android.R.string.yes, (dialogInterface, which) -> onDeleteConfirmed(position, dialogInterface, which)).setNegativeButton(android.R.string.no, null).show();
        // The buttons are restyled after show() because AlertDialog creates its buttons only when
        // shown; before that getButton returns null.
        if (AlarmUtils.isNightTheme(this.preferences)) {
            TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            positiveButton.setTextColor(ContextCompat.getColor(this.context, AlarmUtils.getTextColorForTheme(this.preferences)));
            negativeButton.setTextColor(ContextCompat.getColor(this.context, AlarmUtils.getTextColorForTheme(this.preferences)));
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            positiveButton.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            negativeButton.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }
    }

    private void onDetailsClicked(Session session, View view) {
        openSessionDetails(session.getId());
    }

    private void openSessionDetails(int sessionId) {
        // Reads the session again by id instead of using the listed copy, so the dialog shows the
        // laps as currently stored.
        SessionRepository repository = new SessionRepository(this.context.getApplicationContext());
        Session session = repository.getSession(sessionId);
        String details = formatAllLaps(session.getLaps());
        // This cast needs the adapter to have been created with a FragmentActivity context; any
        // other context fails here with a ClassCastException.
        FragmentManager fragmentManager = ((FragmentActivity) this.context).getSupportFragmentManager();
        SessionDetailsDialog.newInstance(session.getName(), formatTime(session.getTotalTime()), details, AlarmUtils.getTextColorForTheme(this.preferences), AlarmUtils.isNightTheme(this.preferences), AlarmUtils.getThemeStyle(this.preferences)).show(fragmentManager, "session_details");
    }

    @Override
    public int getItemCount() {
        return this.sessions.size();
    }

    /**
     * Works only on a row that currently has a bound view holder; if the position is off screen,
     * nothing is animated or deleted.
     */
    public void deleteSession(int position) {
        final Session session = this.sessions.get(position);
        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            // Slides the row right by its own width while fading it out over 300 ms; all data
            // changes wait for onAnimationEnd.
            holder.itemView.animate().translationX(holder.itemView.getWidth()).alpha(0.0f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The repository delete runs asynchronously, so the row leaves the list
                    // without waiting for the stored session to be removed.
                    new SessionRepository(SessionAdapter.this.context).deleteSessionAsync(session.getId());
                    SessionAdapter.this.sessions.remove(position);
                    SessionAdapter.this.notifyItemRemoved(position);
                    // Rebinding the following rows refreshes the positions their delete listeners
                    // captured in bindSession.
                    SessionAdapter.this.notifyItemRangeChanged(position, SessionAdapter.this.sessions.size());
                    // Replays the list's layout animation, if one is set, so the remaining rows
                    // animate into place.
                    if (SessionAdapter.this.recyclerView.getLayoutAnimation() != null) {
                        SessionAdapter.this.recyclerView.scheduleLayoutAnimation();
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSession((SessionViewHolder) holder, position);
    }

    static class SessionViewHolder extends RecyclerView.ViewHolder {
        ImageButton deleteButton;
        TextView lapSummaryView;
        TextView lapsHeaderView;
        TextView moreLapsView;
        TextView nameView;
        TextView timeView;

        public SessionViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.session_name);
            this.timeView = itemView.findViewById(R.id.session_time);
            this.lapSummaryView = itemView.findViewById(R.id.lap_summary);
            this.lapsHeaderView = itemView.findViewById(R.id.laps_header);
            this.moreLapsView = itemView.findViewById(R.id.more_laps);
            this.deleteButton = itemView.findViewById(R.id.session_delete_button);
        }
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_item_layout, parent, false);
        return new SessionViewHolder(view);
    }

    public void setSessions(List<Session> sessions) {
        // Copies into the adapter's own list, so the caller's list is not kept.
        this.sessions.clear();
        this.sessions.addAll(sessions);
        notifyDataSetChanged();
    }

    public void bindSession(SessionViewHolder holder, int position) {
        final Session session = this.sessions.get(position);
        // deleteSession leaves a row shifted and fully transparent; resetting both here makes a
        // recycled holder visible again.
        holder.itemView.setTranslationX(0.0f);
        holder.itemView.setAlpha(1.0f);
        holder.nameView.setText(session.getName());
        holder.timeView.setText(this.context.getString(R.string.time_span, formatTime(session.getTotalTime())));
        holder.deleteButton.setOnClickListener(view -> showDeleteDialog(position, view));
        List<TimerRecord> laps = session.getLaps();
        // Without laps, the header, the summary and the more-laps link are all hidden.
        if (laps.isEmpty()) {
            holder.lapsHeaderView.setVisibility(View.GONE);
            holder.lapSummaryView.setVisibility(View.GONE);
            holder.moreLapsView.setVisibility(View.GONE);
        } else {
            holder.lapsHeaderView.setVisibility(View.VISIBLE);
            holder.lapSummaryView.setVisibility(View.VISIBLE);
            holder.lapSummaryView.setText(summarizeLaps(laps));
            // The link appears only when summarizeLaps has cut the list, that is, with more than
            // three laps.
            if (laps.size() > 3) {
                holder.moreLapsView.setVisibility(View.VISIBLE);
                String moreLapsText = this.context.getString(R.string.more_laps);
                SpannableString content = new SpannableString(moreLapsText);
                content.setSpan(new UnderlineSpan(), 0, moreLapsText.length(), 0);
                holder.moreLapsView.setText(content);
            } else {
                holder.moreLapsView.setVisibility(View.GONE);
            }
        }
        // The listener is set even when the link is hidden; a view that is GONE receives no taps.
        holder.moreLapsView.setOnClickListener(view -> onDetailsClicked(session, view));
    }
}
