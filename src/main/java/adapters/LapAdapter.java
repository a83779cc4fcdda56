/*
 * Shows stopwatch laps in a RecyclerView with the newest first: addLap inserts each record at the
 * top, and bindLap writes its lap number, lap duration and total elapsed time as text. Times go
 * through formatTime, which drops the leading hour and minute fields when they are zero. setLaps
 * swaps in a copy of the given list.
 */
package adapters;

import app.timer.TimerRecord;

import com.telnovio.alarmclocknew.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LapAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TimerRecord> laps = new ArrayList();

    public LapAdapter(Context context) {
        this.context = context;
    }

    /**
     * Splits milliseconds into fields and prints the widest nonzero one and those below it; for
     * example 75,430 ms gives 43 hundredths, 15 s and 1 min, printed as 01:15.43, while 5,070 ms
     * prints as 05.07.
     */
    private String formatTime(long millis) {
        int hundredths = (int) ((millis % 1000) / 10);
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / 60000) % 60;
        long hours = (millis / 3600000) % 24;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d.%02d", hours, minutes, seconds, hundredths);
        }
        if (minutes > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d.%02d", minutes, seconds, hundredths);
        }
        return String.format(Locale.getDefault(), "%02d.%02d", seconds, hundredths);
    }

    public void addLap(TimerRecord record) {
        // Inserting at index 0 keeps the list newest-first, and notifyItemInserted(0) updates only
        // the new top row.
        this.laps.add(0, record);
        notifyItemInserted(0);
    }

    @Override
    public int getItemCount() {
        return this.laps.size();
    }

    public void clear() {
        this.laps.clear();
    }

    /**
     * The "+" prefix appears only from lap 2 on. The lap column shows getLapDuration and the total
     * column shows getTotalElapsed.
     */
    public void bindLap(LapViewHolder holder, int position) {
        int lapNumber = this.laps.get(position).getLapNumber();
        holder.lapNumberView.setText(String.format("#%d", lapNumber));
        holder.lapTimeView.setText(String.format(lapNumber > 1 ? "+ %s" : "%s", formatTime(this.laps.get(position).getLapDuration())));
        holder.totalTimeView.setText(String.format("%s", formatTime(this.laps.get(position).getTotalElapsed())));
        // Text color is set on every bind, so every row is white whatever color its layout
        // declares.
        holder.lapNumberView.setTextColor(ContextCompat.getColor(this.context, android.R.color.white));
        holder.lapTimeView.setTextColor(ContextCompat.getColor(this.context, android.R.color.white));
        holder.totalTimeView.setTextColor(ContextCompat.getColor(this.context, android.R.color.white));
    }

    static class LapViewHolder extends RecyclerView.ViewHolder {
        TextView lapNumberView;
        TextView lapTimeView;
        TextView totalTimeView;

        public LapViewHolder(View itemView) {
            super(itemView);
            this.lapNumberView = itemView.findViewById(R.id.lap_number);
            this.lapTimeView = itemView.findViewById(R.id.lap_time);
            this.totalTimeView = itemView.findViewById(R.id.total_time);
        }
    }

    @Override
    public LapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lap_item_layout, parent, false);
        return new LapViewHolder(view);
    }

    public void setLaps(List<TimerRecord> laps) {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        this.laps = new ArrayList(laps);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLap((LapViewHolder) holder, position);
    }
}
