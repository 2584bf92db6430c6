/*
 * Plays compressed audio by pairing a native decoder with an AudioTrack, using two worker threads
 * that pass PCM data through one shared short buffer. Playback starts either directly from
 * setDataSource or from prepare, whose stream helper posts to StreamHandler; message 0 there calls
 * startPlayback, which opens the decoder, builds the track and starts both threads. decodeChunk
 * fills the buffer only while pendingSamples is zero, and writeToTrack drains it only while it is
 * positive; both are synchronized on the player. State changes and listener callbacks become
 * numbered messages on the Handler given to setHandler. release joins both workers, so it must run
 * on some other thread.
 */
package com.melnolin.core.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.melnolin.core.NativeDecoderLib;
import com.melnolin.dl.SongResource;
import com.melnolin.framework.tool.LogUtil;
import android.os.Message;

public class OMAudioPlayer extends OMPlayer {
	final String tag = OMAudioPlayer.class.getSimpleName();
	private static boolean debugEnabled = false;

	Handler eventHandler = null;
	private PlaybackCacheProgress streamer;

	// 1 idle, 2 initialized, 4 preparing, 8 prepared, 16 started, 32 paused,
	// 64 stopped, 128 completed, 512 buffering, -1 / -2 error
	volatile int state = 1;
	private int decoderHandle = 0;
	/**
	 * Number of shorts in pcmBuffer waiting to be written; zero means the buffer is free for the
	 * decoder to refill.
	 */
	private volatile int pendingSamples = 0;
	volatile boolean endOfStream = false;
	/**
	 * Set by release and also by DecodeThread at end of stream, so it stops track writes and makes
	 * getDuration and getPosition return 0.
	 */
	volatile boolean released = false;
	private volatile boolean playing = false;
	/**
	 * True for the setDataSource path and false for prepare; seekTo uses it to choose where the
	 * seek limit comes from.
	 */
	private volatile boolean fromUrl = false;

	private short[] pcmBuffer = null;
	/**
	 * Guards audioTrack so write, play, pause and setVolume never overlap its stop and release.
	 */
	Object trackLock = new Object();
	AudioTrack audioTrack = null;
	/**
	 * Serializes native calls on decoderHandle across decodeChunk, seekTo and release.
	 */
	private final Object decoderLock = new Object();

	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;

	public OMAudioPlayer() {
		decoderHandle = 0;

		// Points the base-class listener slots at this player's own handlers; the rest of the
		// class calls the ...2 fields directly.
		setOnPreparedListener(preparedListener2);
		setOnCompletionListener(completionListener2);
		setOnErrorListener(errorListener2);
		setOnBufferingUpdateListener(bufferingUpdateListener2);
		setOnSeekCompleteListener(seekCompleteListener2);
		state = 1;
	}

	@Override
	public void setHandler(Handler handler) {
		this.eventHandler = handler;
	}

	@Override
	public void prepare(SongResource sr, boolean isManualSwitch) {
		// Clears flags left by an earlier track, including released, which the end-of-stream path
		// sets to true.
		resetState();
		this.fromUrl = false;
		// State passes through 2 straight to 4, which is one of the states startPlayback accepts.
		state = 2;
		state = 4;

		streamer = new PlaybackCacheProgress();

		// messageHandler is handed over so streaming events reach StreamHandler; success leaves
		// state at buffering (512).
		if (streamer.startPlay(sr, this, messageHandler, isManualSwitch)) {
			state = 512;
		} else {
			state = -2;
			errorListener2.onError(this, 0,0);
		}

	}

	private void resetState() {
		pendingSamples = 0;
		endOfStream = false;
		playing = false;
		released = false;
	}

	// 本地路径和url
	@Override
	public void setDataSource(String url) {
		resetState();

		this.fromUrl = true;
		state = 2;
		state = 4;

		startPlayback(url);
	}

	/**
	 * Accepts only states 4, 512 or 32, so a second call while playing (16) does nothing. On any
	 * failure it sets state -2 and reports through the error listener with what 1 to 4, then
	 * returns before any thread starts.
	 */
	final void startPlayback(String url) {
		if (state != 4
				&& state != 512
				&& state != 32 )
			return;

		// Resetting to 4 lets PreparedHandler move the state to 8, since it ignores every other
		// state.
		if (state == 512
				|| state == 32)
			state = 4;

		// The previous handle is passed in and a new one returned; 0 means the decoder could not
		// open the source.
		decoderHandle = NativeDecoderLib.start(decoderHandle, url);

		if (decoderHandle == 0 && errorListener2 != null) {
			state = -2;
			errorListener2.onError(this, 1 , 0);
			return;
		}

		final int channelCount = NativeDecoderLib.nchannel(decoderHandle);
		final int sampleRate = NativeDecoderLib.samplerate(decoderHandle);
		int duration = NativeDecoderLib.duration(decoderHandle);
		LogUtil.debug(tag, "CHANNEL : " + channelCount + "\n" + " DURATION: "
				+ duration + "\n" + " SAMPLERATE : " + sampleRate + "\n");

		final int channelConfig = channelCount <= 1 ? AudioFormat.CHANNEL_OUT_MONO
				: AudioFormat.CHANNEL_IN_STEREO;
		int minInternalBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// Doubling keeps error codes negative, for example ERROR_BAD_VALUE (-2) becomes -4, so the
		// <= 0 test below still catches them.
		int internalBufferSize = minInternalBufferSize << 1;

		if (internalBufferSize == AudioTrack.ERROR_BAD_VALUE
				|| internalBufferSize == AudioTrack.ERROR
				|| internalBufferSize <= 0) {
			state = -2;
			LogUtil.debug(tag, "AudioTrack config failed");
			if (errorListener2 != null)
				errorListener2.onError(this, 2,0);
			return;
		}
		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					channelConfig, AudioFormat.ENCODING_PCM_16BIT,
					internalBufferSize, AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			state = -2;
			e.printStackTrace();
			if (errorListener2 != null)
				errorListener2.onError(this, 3,0);
			return;
		}

		if (audioTrack == null
				|| audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
			state = -2;
			if (errorListener != null)
				errorListener.onError(this, 4,0);
			return;
		}

		int bufferSamples = (internalBufferSize >> 1) + 2048 - 1;
		bufferSamples &= ~2047;
		// The buffer is allocated once at 4096 shorts and reused by every later startPlayback on
		// this instance.
		if (pcmBuffer == null) {
			pcmBuffer = null;
			pcmBuffer = new short[4096];
		}
		if (preparedListener2 != null)
			preparedListener2.onPrepared(this);// 准备好播放

		// New threads are made on each call; release interrupts, joins and nulls the previous
		// pair.
		decodeThread = new DecodeThread(this);
		decodeThread.setName("decode_thread");
		playThread = new PlayThread(this);
		playThread.setName("pcm_write_thread");

		decodeThread.start();
		playThread.start();
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that constructs the player.
	 */
	Handler messageHandler = new StreamHandler(this);

	void pauseForBuffering() {
		LogUtil.debug(tag, "bufferingPause");

		// pause sets 32 and this overrides it with 512, which is what resumeFromBuffering checks;
		// a user pause stays at 32 and is not resumed by the stream.
		pause();
		state = 512;
	}

	void resumeFromBuffering() {
		if (state == 512) {
			LogUtil.debug(tag, "bufferingResume");
			play();
		}
	}

	/**
	 * Called by PlayThread. Waiting releases this monitor so decodeChunk can fill the buffer; it
	 * returns early only when interrupted or when the write fails.
	 */
	final synchronized void writeToTrack() {
		while (pendingSamples <= 0 && !endOfStream) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		if (pendingSamples > 0) {
			int writeCount = 0;
			synchronized (trackLock) {
				// Skips the write once released is set, so nothing goes to a track that release or
				// the end-of-stream path has stopped.
				if (!released)
					writeCount = audioTrack.write(pcmBuffer, 0, pendingSamples);
			}

			if (writeCount == AudioTrack.ERROR_INVALID_OPERATION
					|| writeCount == AudioTrack.ERROR_BAD_VALUE) {
				// Reported from messageHandler's thread, since stop() joins this thread and the
				// decode thread.
				playing = false;
				messageHandler.obtainMessage(-1, writeCount, 0).sendToTarget();
				return;
			}
			// Zeroing here is the signal that lets decodeChunk's wait loop continue.
			pendingSamples = 0;
		}
		notifyAll();
	}

	/**
	 * Called by DecodeThread; waits until the writer has drained the buffer, then decodes into it
	 * and returns pendingSamples divided by the channel count, or 0.
	 */
	final synchronized int decodeChunk() {
		while (pendingSamples > 0) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}
		int frame = 0;
		int channelCount;
		synchronized (decoderLock) {
			pendingSamples = NativeDecoderLib.decode(decoderHandle, pcmBuffer,
					pcmBuffer.length);

			// Halves the native count and rounds down to even: 4096 becomes 1024 then 2048, and 7
			// becomes 1 then 2.
			pendingSamples >>= 2;
			pendingSamples <<= 1;
			if (pendingSamples == 0) {
				// A zero count with end() not 1 leaves endOfStream false, so DecodeThread simply
				// tries again next pass.
				endOfStream = NativeDecoderLib.end(decoderHandle) == 1;
				channelCount = 0;
			} else {
				channelCount = NativeDecoderLib
						.nchannel(decoderHandle);
				NativeDecoderLib.bitrate(decoderHandle);
			}
		}
		// With 2048 samples and 2 channels the result is 1024; with no data it stays 0.
		if (pendingSamples > 0 && channelCount > 0)
			frame = pendingSamples / channelCount;

		notifyAll();
		return frame;
	}

	@Override
	public int getState() {
		return state;
	}

	/**
	 * A target past the limit returns 0 without seeking or notifying; otherwise the native seek
	 * result is returned and the seek listener fires.
	 */
	@Override
	public long seekTo(long px)
	{
		long seekAbleEndMillis = 0;
		if (fromUrl)
			seekAbleEndMillis = NativeDecoderLib.duration(decoderHandle);
		else
			seekAbleEndMillis = streamer.getSeekPosition(px);
		long positionUS = 0;
		if (px <= seekAbleEndMillis) {
			synchronized (decoderLock) {
				positionUS = NativeDecoderLib.seek(decoderHandle, (int) px);
			}
			seekCompleteListener2.onSeekComplete(this);
		}
		return positionUS;
	}

	@Override
	public void setVolume(float volLeft, float volRight) {
		synchronized (trackLock) {
			if (audioTrack != null)
				audioTrack.setStereoVolume(volLeft, volRight);
		}
	}

	/**
	 * playing is set before the track starts; if the track throws, state is left unchanged.
	 */
	@Override
	public void play() {
		if (playing)
			return;
		playing = true;
		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return;
				}
			}
		}

		state = 16;
	}

	@Override
	public void stop() {
		// release resets state to 1, so 64 is written afterwards.
		release();
		state = 64;
	}

	@Override
	public void pause() {
		// Also acts in buffering state 512 so pauseForBuffering can pause while playing is already
		// false.
		if (!playing && state != 512) {
			return;
		}

		playing = false;
		state = 32;

		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.pause();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void release() {
		Log.d(tag, "release");
		fromUrl = false;
		playing = false;
		released = true;

		// eventHandler is detached here, which is why ErrorHandler reads it before calling stop.
		Handler handler = eventHandler;
		eventHandler = null;
		if (handler != null)
			handler.removeMessages(4);
		if (streamer != null) {
			streamer.cancel();
			streamer = null;
		}

		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				LogUtil.debug(tag, "release DecodeThread InterruptedException");
			}

			decodeThread = null;
		}

		if (playThread != null && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				LogUtil.debug(tag, "release PlayThread InterruptedException");
			}

			playThread = null;
		}

		synchronized (decoderLock) {
			if (decoderHandle != 0) {
				NativeDecoderLib.stop(decoderHandle);
				decoderHandle = 0;
			}
		}

		synchronized (trackLock) {
			LogUtil.debug(
					tag,
					"release mAudioTrack = "
							+ (audioTrack == null ? "null" : audioTrack));
			if (audioTrack != null
					&& audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				try {
					audioTrack.stop();
					audioTrack.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				audioTrack = null;
				LogUtil.debug(tag, "release mAudioTrack");
			}
		}
		LogUtil.debug(tag, "release ok");

		state = 1;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public int getDuration() {
		if (released)
			return 0;

		return NativeDecoderLib.duration(decoderHandle);
	}

	@Override
	public int getPosition() {
		if (released)
			return 0;

		return NativeDecoderLib.position(decoderHandle);
	}

	// Listeners
	OnCompletionListener completionListener2 = new CompletionHandler(this);

	OnPreparedListener preparedListener2 = new PreparedHandler(this);

	OnSeekCompleteListener seekCompleteListener2 = new SeekCompleteHandler(this);

	OnBufferingUpdateListener bufferingUpdateListener2 = new BufferingUpdateHandler(this);

	OnErrorListener errorListener2 = new ErrorHandler(this);

	/**
	 * Messages: 0 starts playback from the URL in obj, 1 pauses for buffering, 2 resumes, 3
	 * forwards play progress as 5, 11 forwards buffering percent, and -1 reports a write error.
	 */
	static class StreamHandler extends Handler
	{


	    {
	        lastProgressTime = 0;
	        lastBufferTime = 0;
	    }

	    StreamHandler(OMAudioPlayer mdaplayer)
	    {
	        super();
	        player = mdaplayer;
	    }

	    @Override
	    public void handleMessage(Message msg)
	    {
	        if(msg.what == 0)
	        {
	            LogUtil.debug(player.tag, "HANDLER_DOWNLOADTHREAD_PLAY");
	            String url = (String)msg.obj;
	            try
	            {
	                player.startPlayback(url);
	            }
	            catch(Exception e)
	            {
	                player.state = -2;
	                e.printStackTrace();
	                player.errorListener2.onError(player, 0, 0);
	            }
	            LogUtil.info(player.tag, (new StringBuilder()).append("currentPlayerState2:").append(player.state).toString());
	        } else
	        if(msg.what == 1)
	        {
	            LogUtil.debug(player.tag, "HANDLER_DOWNLOADTHREAD_PAUSE");
	            player.pauseForBuffering();
	        } else
	        if(msg.what == 2)
	            player.resumeFromBuffering();
	        else
	        if(msg.what == 3)
	        {
	            long lCurrentTime = System.currentTimeMillis();
	            int percent = msg.arg1;
	            // Throttled to one every 100 ms unless complete: after a send at 1000 ms, a 60%
	            // update at 1050 is dropped, one at 1101 passes, and 100% always passes.
	            if(lCurrentTime > 100L + lastProgressTime || percent >= 100)
	            {
	                lastProgressTime = lCurrentTime;
	                Message playbackProMsg = new Message();
	                playbackProMsg.what = 5;
	                playbackProMsg.arg1 = percent;
	                if(player.eventHandler != null)
	                    player.eventHandler.sendMessage(playbackProMsg);
	            }
	        } else
	        if(msg.what == 11)
	        {
	            long lCurrentTime = System.currentTimeMillis();
	            int percent = msg.arg1;
	            if(lCurrentTime > 100L + lastBufferTime || percent >= 100)
	            {
	                lastBufferTime = lCurrentTime;
	                player.bufferingUpdateListener2.onBufferingUpdate(player, percent);
	            }
	        } else
	        if(msg.what == -1)
	        {
	            player.state = -2;
	            player.errorListener2.onError(player, msg.arg1, 0);
	        }
	        super.handleMessage(msg);
	    }

	    final OMAudioPlayer player;
	    private long lastProgressTime;
	    private long lastBufferTime;
	}

	/**
	 * State 128 makes both worker loops exit; message 2 tells the event handler that playback
	 * finished.
	 */
	static class CompletionHandler
	    implements OMPlayer.OnCompletionListener
	{

	    CompletionHandler(OMAudioPlayer mdaplayer)
	    {
	        super();
	        player = mdaplayer;
	    }

	    @Override
	    public void onCompletion(OMPlayer oMPlayer)
	    {
	        LogUtil.info(player.tag, "onCompletion");
	        player.state = 128;
	        if(player.eventHandler != null)
	            player.eventHandler.sendEmptyMessage(2);
	    }

	    final OMAudioPlayer player;
	}

	/**
	 * Moves 4 to 8 and posts message 1; in any other state the prepared event is ignored.
	 */
	static class PreparedHandler
	    implements OMPlayer.OnPreparedListener
	{

	    PreparedHandler(OMAudioPlayer mdaplayer)
	    {
	        super();
	        player = mdaplayer;
	    }

	    @Override
	    public void onPrepared(OMPlayer oMPlayer)
	    {
	        LogUtil.info(player.tag, "onPrepared");
	        if(player.state == 4)
	        {
	            player.state = 8;
	            if(player.eventHandler != null)
	                player.eventHandler.sendEmptyMessage(1);
	        }
	    }

	    final OMAudioPlayer player;
	}

	static class SeekCompleteHandler
	    implements OMPlayer.OnSeekCompleteListener
	{

	    SeekCompleteHandler(OMAudioPlayer mdaplayer)
	    {
	        super();
	        player = mdaplayer;
	    }

	    @Override
	    public void onSeekComplete(OMPlayer oMPlayer)
	    {
	        LogUtil.info(player.tag, (new StringBuilder()).append("onSeekComplete:").append(oMPlayer.getPosition()).append(" ").append(oMPlayer.getDuration()).toString());
	        if(player.eventHandler != null)
	            player.eventHandler.sendEmptyMessage(3);
	    }

	    final OMAudioPlayer player;
	}

	static class BufferingUpdateHandler
	    implements OMPlayer.OnBufferingUpdateListener
	{

	    BufferingUpdateHandler(OMAudioPlayer mdaplayer)
	    {
	        super();
	        player = mdaplayer;
	        lastPercent = 0;
	    }

	    @Override
	    public void onBufferingUpdate(OMPlayer oMPlayer, int percent)
	    {
	        // Only a changed percent is forwarded, as message 4 with the value in arg1.
	        if(lastPercent != percent)
	        {
	            LogUtil.info(player.tag, (new StringBuilder()).append("percent:").append(percent).toString());
	            lastPercent = percent;
	            Message bufferingProMsg = new Message();
	            bufferingProMsg.what = 4;
	            bufferingProMsg.arg1 = percent;
	            if(player.eventHandler != null)
	                player.eventHandler.sendMessage(bufferingProMsg);
	        }
	    }

	    final OMAudioPlayer player;
	    private int lastPercent;
	}

	/**
	 * Stops the player and posts -1 carrying extra; the what code is only logged.
	 */
	static class ErrorHandler
	    implements OMPlayer.OnErrorListener
	{

	    ErrorHandler(OMAudioPlayer mdaplayer)
	    {
	        super();
	        player = mdaplayer;
	    }

	    @Override
	    public boolean onError(OMPlayer mediaPlayer, int what, int extra)
	    {
	        LogUtil.info(player.tag, (new StringBuilder()).append("onError,what:").append(what).append("  extra : ").append(extra).toString());
	        player.state = -1;
	        // Read before stop, because release sets eventHandler to null.
	        Handler handler = player.eventHandler;
	        player.stop();
	        Message errorMsg = new Message();
	        errorMsg.what = -1;
	        errorMsg.arg1 = extra;
	        if(handler != null)
	            handler.sendMessage(errorMsg);
	        return true;
	    }

	    final OMAudioPlayer player;
	}

	/**
	 * Runs decodeChunk every 30 ms until release, state 64 or 128, or end of stream; an interrupt
	 * from release ends it through the sleep exception.
	 */
	static class DecodeThread extends Thread
	{

	    DecodeThread(OMAudioPlayer mdaplayer)
	    {
	        super();
	        player = mdaplayer;
	    }

	    @Override
	    public void run()
	    {
	        super.run();
	        Log.i(player.tag, "decoder is running...");
	        do
	        {
	            if(player.released)
	                break;
	            if(player.endOfStream)
	            {
	                synchronized(player.trackLock)
	                {
	                    // Set under trackLock so no write can be in progress while the track is
	                    // stopped; PlayThread then exits on released.
	                    player.released = true;
	                    try
	                    {
	                        if(player.audioTrack != null)
	                            player.audioTrack.stop();
	                    }
	                    catch(Exception exception) { }
	                }
	                if(player.completionListener2 != null)
	                    player.completionListener2.onCompletion(player);
	                LogUtil.info(player.tag, "finish decoding!");
	                break;
	            }
	            if(player.state != 64 && player.state != 128)
	            {
	                player.decodeChunk();
	            } else
	            {
	                break;
	            }
	            try
	            {
	                sleep(30L);
	            }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	                LogUtil.info(player.tag, "Thread.sleep Exception");
	                break;
	            }
	        } while(true);
	        LogUtil.info(player.tag, "decoder is stopping...");
	    }

	    final OMAudioPlayer player;
	}

	/**
	 * Parks in 100 ms polls while not playing, otherwise writes one buffer and sleeps 20 ms; an
	 * interrupt ends it either way.
	 */
	static class PlayThread extends Thread
	{

	    PlayThread(OMAudioPlayer mdaplayer)
	    {
	        super();
	        player = mdaplayer;
	    }

	    @Override
	    public void run()
	    {
	        super.run();
	        do
	        {
	            if(player.released || player.state == 64 || player.state == 128)
	                break;
	            do
	            {
	                if(player.isPlaying())
	                    break;
	                try
	                {
	                    Thread.sleep(100L);
	                }
	                catch(Exception e)
	                {
	                    return;
	                }
	            } while(true);
	            player.writeToTrack();
	            try
	            {
	                sleep(20L);
	            }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	                break;
	            }
	        } while(true);
	        LogUtil.info(player.tag, "play is stopping...");
	    }

	    final OMAudioPlayer player;
	}
}
