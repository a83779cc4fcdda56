/*
 * A single-method callback through which a picked audio file is handed back inside an intent.
 */
package tones;

import android.content.Intent;

/**
 * Receives the audio file picked in SongPickerDialog. The intent carries the extras "title" (the
 * track's display name) and "path" (its file path).
 */
public interface RingtoneSelectionListener {
    void onRingtonePicked(Intent intent);
}
