/*
 * Callbacks for the four stages of a back gesture: start, each progress update, cancel, and
 * invoke.
 */
package app.backgesture;

import androidx.activity.BackEventCompat;

public interface BackProgressListener {

    void onBackStarted(BackEventCompat backEvent);

    void onBackProgressed(BackEventCompat backEvent);

    void onBackCancelled();

    void onBackInvoked();
}
