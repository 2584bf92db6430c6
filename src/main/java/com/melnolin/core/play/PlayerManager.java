/*
 * Gives callers one control surface over two players, switching currentPlayer between the
 * MediaPlayer wrapper (playPath) and OMAudioPlayer (playResource), both sharing the Handler given
 * at construction. Every control and query first reads the current player's numeric state and
 * forwards the call only in the states listed for that operation. Otherwise it does nothing or
 * returns -1 or false. release() must be the last call, since it nulls all three player fields
 * that the other methods dereference.
 */
package com.melnolin.core.play;

import android.os.Handler;
import android.util.Log;

import com.melnolin.dl.SongResource;

public class PlayerManager {

    private final String logTag = PlayerManager.class.getSimpleName();

    // 系统播放器
    private SystemAudioPlayer systemPlayer = null;
    private OMAudioPlayer audioPlayer = null;

    /**
     * Target of every forwarded call; starts as systemPlayer and is replaced by playResource and
     * playPath.
     */
    private OMPlayer currentPlayer = null;

    private Handler handler = null;


    public PlayerManager(Handler handler) {
        this.handler = handler;
        systemPlayer = new SystemAudioPlayer();
        audioPlayer = new OMAudioPlayer();

        currentPlayer = systemPlayer;
    }

    /**
     * These match what SystemAudioPlayer assigns: 4 before prepareAsync, 8 when prepared, 16 after
     * start, 32 after pause and 128 on completion. The other values checked below (1, 2, 64, 512, -1) are compared as
     * they stand.
     */
    static final int STATE_PREPARED = 8;
    static final int STATE_COMPLETED = 128;
    static final int STATE_PLAYING = 16;
    static final int STATE_PAUSE = 32;
    static final int STATE_PREPARING = 4;

    /**
     * Returns -1 unless the state is prepared, playing, paused or completed, the states in which
     * getDuration passes the real duration through. Otherwise clamps the request to 0..duration:
     * with duration 180,000, a request of 200,000 seeks to and returns 180,000, and -5 becomes 0.
     */
    public long seek(long seekTo) {
        Log.i(logTag, "seek:" + seekTo);
        int currentPlayerState = currentPlayer.getState();

        Log.i(logTag, "currentPlayerState:" + currentPlayerState);

        if (currentPlayerState != STATE_PREPARED && currentPlayerState != STATE_PLAYING && currentPlayerState != STATE_PAUSE && currentPlayerState != STATE_COMPLETED) {
            return -1;
        }

        if (seekTo < 0) {
            seekTo = 0;
        }

        if (seekTo > getDuration()) {
            seekTo = getDuration();
        }

        currentPlayer.seekTo((int) (seekTo));
        return seekTo;
    }

    public void setVolume(float left, float right) {
        currentPlayer.setVolume(left, right);
    }

    /**
     * Calls made in any other state, such as while preparing, are ignored rather than queued.
     */
    public void start() {
        Log.i(logTag, "start");
        int currentPlayerState = currentPlayer.getState();
        Log.i(logTag, "currentPlayerState >>> " + currentPlayerState);
        if (currentPlayerState == STATE_PREPARED ||
                currentPlayerState == STATE_PLAYING ||
                currentPlayerState == STATE_PAUSE ||
                currentPlayerState == STATE_COMPLETED) {

            currentPlayer.play();
        }
    }

    /**
     * Releases whichever player is current and then the target, installs the handler and prepares.
     * setHandler must follow release because SystemAudioPlayer.release clears its handler.
     * Synchronized with playPath so the two switches do not interleave.
     */
    public synchronized void playResource(SongResource resource, boolean autoPlay) {
        currentPlayer.release();
        audioPlayer.release();

        currentPlayer = audioPlayer;
        currentPlayer.setHandler(handler);
        currentPlayer.prepare(resource, autoPlay);
    }

    /**
     * Same order for a local path on the system player, where setDataSource starts asynchronous
     * preparation that is reported to the handler as message 1.
     */
    public synchronized void playPath(String path) {
        currentPlayer.release();
        systemPlayer.release();

        currentPlayer = systemPlayer;
        currentPlayer.setHandler(handler);
        currentPlayer.setDataSource(path);
    }

    public void stop() {
        Log.i(logTag, "stop");
        int currentPlayerState = currentPlayer.getState();
        Log.i(logTag, "currentPlayerState >>> " + currentPlayerState);
        // 512 is accepted as it stands; stop is skipped in idle (1), error (-1, -2) and released
        // (256) states.
        if (currentPlayerState == 512
                || currentPlayerState == STATE_PREPARED
                || currentPlayerState == STATE_PREPARING
                || currentPlayerState == STATE_PLAYING
                || currentPlayerState == STATE_PAUSE
                || currentPlayerState == STATE_COMPLETED) {
            currentPlayer.stop();
        }
    }

    public void pause() {
        Log.i(logTag, "pause");
        int currentPlayerState = currentPlayer.getState();
        Log.i(logTag, "currentPlayerState:" + currentPlayerState);
        if (currentPlayerState == 512
                || currentPlayerState == STATE_PREPARING
                || currentPlayerState == STATE_PLAYING
                || currentPlayerState == STATE_PAUSE) {
            currentPlayer.pause();
        }
    }

    /**
     * Calls release on the current player, which for SystemAudioPlayer resets its MediaPlayer and
     * returns state to 1; skipped in any state not listed, such as 4, 256 or -2.
     */
    public void reset() {
        Log.i(logTag, "reset");
        int currentPlayerState = currentPlayer.getState();
        if (currentPlayerState == 512
                || currentPlayerState == 1
                || currentPlayerState == 2
                || currentPlayerState == STATE_PREPARED
                || currentPlayerState == STATE_PLAYING
                || currentPlayerState == 64
                || currentPlayerState == STATE_PAUSE
                || currentPlayerState == STATE_COMPLETED
                || currentPlayerState == -1) {
            currentPlayer.release();
        }
    }

    public boolean isPaused() {
        int currentPlayerState = currentPlayer.getState();
        return currentPlayerState == STATE_PAUSE;
    }

    public boolean isCompleted() {
        int currentPlayerState = currentPlayer.getState();
        return currentPlayerState == STATE_COMPLETED;
    }

    public boolean isPreparing() {
        Log.i(logTag, "isPreparing");
        int currentPlayerState = currentPlayer.getState();
        Log.i(logTag, "currentPlayerState:" + currentPlayerState);
        // 0 and 512 also count as preparing, besides 4.
        return currentPlayerState == STATE_PREPARING
                || currentPlayerState == 512
                || currentPlayerState == 0;
    }

    public boolean isPrepared() {
        Log.i(logTag, "isPrepared");
        int currentPlayerState = currentPlayer.getState();
        Log.i(logTag, "currentPlayerState:" + currentPlayerState);
        return currentPlayerState == STATE_PREPARED;
    }

    public boolean isPlaying() {
        int currentPlayerState = currentPlayer.getState();
        // Asks the player only in the listed states; 4, -2 and 256 report false directly.
        if (currentPlayerState == 1
                || currentPlayerState == 512
                || currentPlayerState == 2
                || currentPlayerState == STATE_PREPARED
                || currentPlayerState == STATE_PLAYING
                || currentPlayerState == 64
                || currentPlayerState == STATE_PAUSE
                || currentPlayerState == STATE_COMPLETED) {
            return currentPlayer.isPlaying();
        }
        return false;
    }

    public int getDuration() {
        int currentPlayerState = currentPlayer.getState();
        // Returns -1 outside the listed states, including while preparing.
        if (currentPlayerState == STATE_PREPARED
                || currentPlayerState == STATE_PLAYING
                || currentPlayerState == STATE_PAUSE
                || currentPlayerState == 64
                || currentPlayerState == STATE_COMPLETED) {
            return currentPlayer.getDuration();
        }
        return -1;
    }

    public int getPosition() {
        int currentPlayerState = currentPlayer.getState();
        if (currentPlayerState == STATE_PREPARED || currentPlayerState == 64
                || currentPlayerState == STATE_PLAYING
                || currentPlayerState == STATE_PAUSE
                || currentPlayerState == STATE_COMPLETED) {
            return currentPlayer.getPosition();
        }
        return -1;
    }

    /**
     * Stops the current player, frees the system MediaPlayer through release2 and releases the
     * other player, then nulls every player field, so any later call on this object dereferences
     * null.
     */
    public void release() {
        Log.i(logTag, "release");
        currentPlayer.stop();
        systemPlayer.release2();
        audioPlayer.release();

        currentPlayer = null;
        audioPlayer = null;
        systemPlayer = null;
    }

}
