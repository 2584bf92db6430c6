/*
 * Drives one MediaPlayer and reports its events to an optional Handler: 1 when prepared, 2 on
 * completion, 3 after a seek, 4 with a changed buffering percent in arg1, and -1 with the extra
 * code in arg1 on error. Commands update state only after the MediaPlayer call returns, and a
 * thrown exception leaves -2. stop, release and release2 clear the handler, after which
 * getDuration and getPosition return 0 and no events are sent until setHandler is called again.
 */
package com.melnolin.core.play;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melnolin.dl.SongResource;

/**
 * Wraps android.media.MediaPlayer and mirrors its lifecycle in state. Values are 1 after
 * construction or release(), 4 while prepareAsync runs, 8 once prepared, 16 started, 32 paused, 64
 * stopped, 128 completed, 256 after release2, -1 after a player error and -2 after any other failure.
 */
public class SystemAudioPlayer extends OMPlayer {
    final String logTag = SystemAudioPlayer.class.getSimpleName();

    /**
     * Null after stop, release or release2; checked before every send.
     */
    Handler handler;

    /**
     * Becomes null only after errorListener frees it on an error, and setDataSource then creates a
     * fresh one.
     */
    MediaPlayer mediaPlayer;

    int state = 1;

    public SystemAudioPlayer() {
        // Field initializers, including the listener fields below, run before this body, so the
        // listeners are already set when initMediaPlayer attaches them.
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        Log.i(logTag, "initMediaPlayer");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public long seekTo(long seekTo) {
        Log.i(logTag, "seek:" + seekTo);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) seekTo);
        }
        return seekTo;
    }

    @Override
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void prepare(SongResource resource, boolean playimmediately) {
        if (resource != null) {
            setDataSource(resource.getUrl());
        }
    }

    @Override
    public synchronized void setDataSource(String path) {
        Log.i(logTag, "setDataSource,path:" + path);
        try {
            if (mediaPlayer == null) {
                initMediaPlayer();
            }
            state = 1;
            mediaPlayer.setDataSource(path);
            state = 2;
            // State must already be 4 before prepareAsync, since preparedListener advances only
            // from 4.
            state = 4;
            Log.i(logTag, "currentPlayerState1:" + state);
            mediaPlayer.prepareAsync();
            Log.i(logTag, "currentPlayerState2:" + state);
        } catch (Exception e) {
            state = -2;
            errorListener.onError(mediaPlayer, 1 /*
                                                 * OnErrorListener.
												 * MEDIA_ERROR_UNKNOWN
												 */, 0);
            e.printStackTrace();
        }

    }

    /**
     * Frees the MediaPlayer and marks 256 without nulling the reference, so setDataSource will not
     * recreate it afterwards.
     */
    public void release2() {
        Log.i(logTag, "release");
        try {
            handler = null;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                state = 256;
            }
        } catch (Exception e) {
            state = -2;
            e.printStackTrace();
        }

    }

    @Override
    public void play() {
        Log.i(logTag, "start");
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                state = 16;
            }
        } catch (Exception e) {
            state = -2;
            e.printStackTrace();
        }

    }

    @Override
    public void stop() {
        Log.i(logTag, "stop");
        try {
            handler = null;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                state = 64;
            }
        } catch (Exception e) {
            state = -2;
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        Log.i(logTag, "pause");
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                state = 32;
            }
        } catch (Exception e) {
            state = -2;
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        Log.i(logTag, "reset");
        try {
            handler = null;
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                state = 1;
            }
        } catch (Exception e) {
            state = -2;
            e.printStackTrace();
        }

    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public int getDuration() {
        // Returns 0 whenever handler is null, that is after stop or either release, even if a
        // MediaPlayer exists.
        if (handler == null) {
            return 0;
        }
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getPosition() {
        if (handler == null) {
            return 0;
        }
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i(logTag, "onCompletion");
            state = 128;
            if (handler != null)
                handler.sendEmptyMessage(2);
        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i(logTag, "onPrepared");
            // A reset or stop before preparation finishes moves state away from 4, so a late
            // onPrepared neither sets 8 nor sends 1.
            if (state == 4) {
                state = 8;
                if (handler != null)
                    handler.sendEmptyMessage(1);
            }
        }
    };

    MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Log.i(logTag, "onSeekComplete:" + mp.getCurrentPosition() + " "
                    + mp.getDuration());
            if (handler != null)
                handler.sendEmptyMessage(3);
        }
    };

    MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        // Only changes are forwarded; lastPercent lives as long as this player, so it carries over
        // between data sources.
        private int lastPercent = 0;

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Log.i(logTag, "onBufferingUpdate:" + percent);
            if (lastPercent != percent) {
                lastPercent = percent;
                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = percent;
                if (handler != null)
                    handler.sendMessage(msg);
            }
        }
    };

    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.i(logTag, "onError what:" + what + " extra:" + extra);
            // These codes return true with state and MediaPlayer untouched and nothing sent; the
            // values are compared as they stand.
            if (what == -38 || what == 100)
                return true;
            if (what == -1 && extra == 0) {
                return true;
            }
            state = -1;
            // Any other error frees and nulls the MediaPlayer, so the next setDataSource builds a
            // new one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            Message msg = new Message();
            msg.what = -1;
            msg.arg1 = extra;
            if (handler != null)
                handler.sendMessage(msg);
            return true;
        }
    };
}
