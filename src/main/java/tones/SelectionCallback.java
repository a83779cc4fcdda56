/*
 * A single-method callback that hands a picked video back inside an intent.
 */
package tones;

import android.content.Intent;

/**
 * Receives the video picked in YouTubeSearchDialog. The intent carries the extras "videoId" and
 * "title".
 */
public interface SelectionCallback {
    void onVideoSelected(Intent intent);
}
