/*
 * Declares the controls every player offers, covering lifecycle, volume, seek, state, duration and
 * position, plus five callback interfaces. Each setter only stores its listener in a protected
 * field, and firing the callbacks is left to subclasses; OMAudioPlayer fills these slots with its
 * own handlers from its constructor.
 */
package com.melnolin.core.play;

import android.os.Handler;

import com.melnolin.dl.SongResource;

public abstract class OMPlayer
{

    /**
     * Each slot starts null and holds at most one listener; a later setter call replaces the
     * earlier one.
     */
    protected OnPreparedListener preparedListener;
    protected OnBufferingUpdateListener bufferingUpdateListener;
    protected OnSeekCompleteListener seekCompleteListener;
    protected OnCompletionListener completionListener;
    protected OnErrorListener errorListener;

    public OMPlayer()
    {
        preparedListener = null;
        bufferingUpdateListener = null;
        seekCompleteListener = null;
        completionListener = null;
        errorListener = null;
    }

    public abstract int getState();

    public abstract void setVolume(float f, float f1);

    public abstract void setHandler(Handler handler);

    public abstract void prepare(SongResource songresource, boolean flag);

    public abstract void setDataSource(String s);

    public abstract void play();

    public abstract void stop();

    public abstract void pause();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract int getDuration();

    public abstract int getPosition();

    /**
     * Returns the position the implementation reports; OMAudioPlayer returns 0 when the target
     * lies past its seekable limit.
     */
    public abstract long seekTo(long l);

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onbufferingupdatelistener)
    {
        bufferingUpdateListener = onbufferingupdatelistener;
    }

    public void setOnCompletionListener(OnCompletionListener oncompletionlistener)
    {
        completionListener = oncompletionlistener;
    }

    public void setOnErrorListener(OnErrorListener onerrorlistener)
    {
        errorListener = onerrorlistener;
    }

    public void setOnPreparedListener(OnPreparedListener onpreparedlistener)
    {
        preparedListener = onpreparedlistener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener onseekcompletelistener)
    {
        seekCompleteListener = onseekcompletelistener;
    }

    public static interface OnBufferingUpdateListener
    {

        public abstract void onBufferingUpdate(OMPlayer oMPlayer, int i);
    }

    public static interface OnCompletionListener
    {

        public abstract void onCompletion(OMPlayer oMPlayer);
    }

    public static interface OnErrorListener
    {

        /**
         * OMAudioPlayer's implementation always returns true, and the calls shown ignore the
         * result.
         */
        public abstract boolean onError(OMPlayer oMPlayer, int i, int j);
    }

    public static interface OnPreparedListener
    {

        public abstract void onPrepared(OMPlayer oMPlayer);
    }

    public static interface OnSeekCompleteListener
    {

        public abstract void onSeekComplete(OMPlayer oMPlayer);
    }
}
