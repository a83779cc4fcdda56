/*
 * Loops one raw audio resource by chaining two MediaPlayer instances so playback restarts without
 * a gap. Creating it opens the resource and prepares a first player asynchronously, which starts
 * itself once ready. It also prepares a second copy that, when ready, is registered as that
 * player's next player. When a player finishes, the completion listener promotes the waiting
 * player to current, prepares a fresh follower and releases the finished one, so no more than two
 * players are kept. The public controls act only on the current player, except release, which
 * frees both.
 */
package alarm.settings;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class GaplessPlayer {
    private Context context = null;
    private int resId = 0;
    private String label = null;
    private MediaPlayer currentPlayer = null;
    private MediaPlayer nextPlayer = null;
    private GaplessPlayer(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            currentPlayer = new MediaPlayer();
            currentPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            currentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    currentPlayer.start();
                }
            });
            currentPlayer.prepareAsync();
            // The follower is built right away, so both prepares run at the same time; the link is
            // made only in the follower's prepared callback.
            prepareNext();
        } catch(IOException e) {
            // An unreadable resource is only logged, so create still returns an instance whose
            // player may never start.
            e.printStackTrace();
        }
    }
    public static GaplessPlayer create(Context context, int resId) {
        return new GaplessPlayer(context, resId);
    }
    private void prepareNext() {
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
        nextPlayer = new MediaPlayer();
        try {
            nextPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            nextPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    nextPlayer.seekTo(0);
                    currentPlayer.setNextMediaPlayer(nextPlayer);
                    currentPlayer.setOnCompletionListener(completionListener);
                }
            });
            nextPlayer.prepareAsync();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Takes over the player the framework has already started through setNextMediaPlayer,
            // then queues a new follower before freeing the finished one.
            currentPlayer = nextPlayer;
            prepareNext();
            mediaPlayer.release();
        }
    };

    public void release() {
        if(currentPlayer != null)
            currentPlayer.release();
        if(nextPlayer != null)
            nextPlayer.release();
    }

    public void reset() {
        if(currentPlayer != null)
            currentPlayer.reset();
    }

    public void setStreamType(int streamType){
        if(currentPlayer != null)
            currentPlayer.setAudioStreamType(streamType);
    }

    public void start(){
        if(currentPlayer != null)
            currentPlayer.start();
    }

    public void stop(){
        if(currentPlayer != null && currentPlayer.isPlaying())
            currentPlayer.stop();
    }
}
