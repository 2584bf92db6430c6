/*
 * Drives a small playback bar. A dedicated HandlerThread runs PlayCtrlHandler, which reads status
 * from Tool_PlayCtrl and OMService2 into the shared fields duration, position, isPlaying and
 * isBuffering, and issues pause, resume and next commands. After every message the handler posts
 * UpdateStateRunnable to the main thread through MainThreadPoster; it redraws the seek bar, time
 * text, loading animation and play icon from those fields. attach sends message 0, which seeds
 * duration and position and starts a message-5 refresh that repeats every 500 ms. UI events
 * refresh the song info and buffering state, and clicks reach onItemAction through
 * Tool_MonkeyClick.
 */
package com.melnolin.vc;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.core.OMService2;
import com.melnolin.framework.core.ImageAsyncLoader;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.DrawableUtil;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.tool.UrlBuilder;
import com.melnolin.vc.config.VCConfig;

public class VCPlayBar extends LVCBase implements View.OnClickListener, ItemClickListener
{
	public static final String TAG = VCPlayBar.class.getSimpleName();
	private DbTable currentSong;
	private String singerId = null;
	private String albumId = null;
	private ImageView coverImage = null;
	private TextView singerText = null;
	private TextView songText = null;
	TextView timeText = null;
	int playIconState = 0;//0->paused,1->playing
	ImageView loadingAnim = null;
	ImageView playButton = null;
	private ImageView nextButton = null;
	private ImageView playlistButton = null;
	SeekBar progressBar = null;
	/**
	 * Written on the handler thread and read on the main thread by UpdateStateRunnable. It is true
	 * only when Tool_PlayCtrl reports status 2.
	 */
	boolean isPlaying = false;
	/**
	 * Set by event 10008: true for any buffer state other than 100.
	 */
	boolean isBuffering = false;
	/**
	 * Duration and position are the service values divided by 1000. They set the seek bar's range
	 * and progress, and position also feeds the time text.
	 */
	int duration = 0;
	int position = 0;
	
	private HandlerThread messageThread = null;
	PlayCtrlHandler playCtrlHandler = null;
	private Runnable progressUpdater = null;
	private UpdateStateRunnable stateUpdater = null;
	
	public VCPlayBar(Context context)
	{
		super(context);
		this.setBackgroundColor(16777215);
		this.setOrientation(LinearLayout.VERTICAL);
		// The thread is started before its looper is taken, because PlayCtrlHandler must be bound
		// to that looper. All control messages then run off the main thread.
		messageThread = new HandlerThread("playbar message send thread");
		messageThread.start();
		playCtrlHandler = new PlayCtrlHandler(messageThread.getLooper());
	}
	
	private void updateSongInfo()
	{
		// Clears the buffered progress and shows the default cover before the new song is loaded.
		if(progressBar != null)
		{
			progressBar.setSecondaryProgress(0);
		}
		if(coverImage != null)
		{
			coverImage.setImageDrawable(SkinResources.getDrawableFromSkin(context, "common_default_song"));
		}
		DbTable song = Tool_PlayCtrl.getInstance().getCurrentSong();
		// A current song whose key starts with "-" is shown like a missing song. Only its stored
		// name and singer are shown, with the welcome text when the name is empty, and no cover is
		// loaded.
		if(song != null && !song.currentKey.startsWith("-"))
		{
			String songName = song.getValue("songname") + "";
			String singer = song.getValue("singername") +"";
			singerText.setText(singer);
			songText.setText(songName);
			
			singerId = song.getValue("singerid");
			albumId = song.getValue("albumid");
            // Requests the album cover for albumId into the cover view.
            if(ImageAsyncLoader.getInstance().load(coverImage, 
            		UrlBuilder.getImageUrl("103",albumId,"s_"), 
            		UrlBuilder.buildImageUrl("103",albumId,"s_"), 
            		1012, VCConfig.msgCodeL, true))
            {
            }
		}
		else
		{
			String songName = "";
			String singer = "";
			if(song != null)
			{
				songName = song.getValue("songname");
				singer = song.getValue("singername");
				if(TextUtils.isEmpty(songName))
				{
					songName = "欢迎使用海洋音乐";
				}
				if (TextUtils.isEmpty(singer))
				{
					singer = "";
				}
			}
			singerText.setText(singer);
			songText.setText(songName);
		}
		// Position restarts at 0 for each new song until a refresh while playing reads it from the
		// service.
		position = 0;
	}
	
	/**
	 * Puts the bar into its empty state. A max of 0 leaves no progress range until a state update
	 * sets the duration.
	 */
	private void resetViews()
	{
		singerText.setText("");
		songText.setText("欢迎使用海洋音乐");
		timeText.setText("");
		progressBar.setMax(0);
		currentSong = null;
	}
	
	class UpdateStateRunnable implements Runnable
	{

		/**
		 * Set by handleMessage to true while buffering: status 1, or playing while isBuffering. It
		 * shows the loading animation and forces the pause icon.
		 */
		private boolean playing;
		UpdateStateRunnable()
		{
			playing = false;
		}
		public void setPlaying(boolean playing)
		{
			this.playing = playing;
		}
		@Override
		public void run()
		{
			// Shows position both as seek-bar progress and as formatted text. For example,
			// duration 240 and position 60 fill a quarter of the bar.
			progressBar.setMax(duration);
			progressBar.setProgress(position);
			String durationStr = DrawableUtil.formatSeconds(position);
			timeText.setText(durationStr);
			if(playing == false)
			{
				// The cast relies on init giving loadingAnim the anim drawable as its background.
				// The visibility checks start or stop the animation only when its state changes.
				AnimationDrawable anim = (AnimationDrawable)loadingAnim.getBackground();
				if(anim != null && loadingAnim.getVisibility() == View.VISIBLE)
				{
					anim.stop();
					loadingAnim.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				AnimationDrawable anim = (AnimationDrawable)loadingAnim.getBackground();
				if(anim != null && loadingAnim.getVisibility() != View.VISIBLE)
				{
					loadingAnim.setVisibility(View.VISIBLE);
					anim.start();
				}
			}
			// playIconState records which icon is shown, so the drawable is replaced only on a
			// change, except while loading, when pause is set on every update. For example,
			// isPlaying true with state 0 shows pause and stores 1; later, isPlaying false and not
			// loading with state 1 switches back to play and stores 0.
			int oldState = playIconState;
			if(isPlaying && 1 != oldState)
			{
				playIconState = 1;
				playButton.setImageDrawable(SkinResources.getDrawableFromSkin(context, "play_bar_pause_bg"));
			}
			else if(isPlaying == false)
			{
				if(playing)
				{
					playIconState = 1;
					playButton.setImageDrawable(SkinResources.getDrawableFromSkin(context, "play_bar_pause_bg"));
				}
				else if(oldState != 0)
				{
					playIconState = 0;
					playButton.setImageDrawable(SkinResources.getDrawableFromSkin(context, "play_bar_play_bg"));
				}
			}
		}
	}
	
	class PlayCtrlHandler extends Handler
	{
		
		public PlayCtrlHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg)
		{
			boolean playing = false;
			// play state 2: playing, 1: buffering
			isPlaying = Tool_PlayCtrl.getInstance().getStatusCode() == 2;
			// Status is read before the switch so message 1 can choose between pause and resume.
			switch(msg.what)
			{
			case 0://初始化时
				// Seeds both values and starts the refresh loop; attach sends this message each
				// time it runs.
				duration = OMService2.getInstance().getDuration() / 1000;
				position = OMService2.getInstance().getPosition() / 1000;
				playCtrlHandler.sendEmptyMessageDelayed(5, 500);
				break;
			case 1://开始/暂停播放
				// Pauses while playing or buffering, otherwise resumes.
				if(isPlaying || Tool_PlayCtrl.getInstance().getStatusCode() == 1)
				{
					Tool_PlayCtrl.getInstance().pause();
				}
				else
				{
					Tool_PlayCtrl.getInstance().resume();
				}
				break;
			case 3://下一首
				Tool_PlayCtrl.getInstance().playNext();
				// Position is reset at once so the bar restarts before the next refresh.
				position = 0;
				break;
			case 5://定时刷新控制器状态
				// Duration is refreshed on every cycle, but position only while playing, so a
				// paused bar keeps its last position.
				int newduration = OMService2.getInstance().getDuration() / 1000;
				if(duration != newduration)
				{
					duration = newduration;
				}
				if(isPlaying)
				{
					position = OMService2.getInstance().getPosition() / 1000;
					startProgressUpdate();
				}
				// Re-queues itself, giving a refresh every 500 ms while the thread runs.
				playCtrlHandler.sendEmptyMessageDelayed(5, 500);
				break;
			}
			// Status is read again because message 1 or 3 may have changed it.
			isPlaying = Tool_PlayCtrl.getInstance().getStatusCode() == 2;
			
			// The loading flag is true while buffering (status 1) or while playing with an
			// incomplete buffer.
			if(Tool_PlayCtrl.getInstance().getStatusCode() == 1
					|| (isPlaying && isBuffering))
			{
				playing = true;
			}
			scheduleStateUpdate(playing);
			super.handleMessage(msg);
		}
	}
	
	public void startProgressUpdate()
	{
		// Created once and reused. Each post only copies position to the seek bar on the main
		// thread.
		if(progressUpdater == null)
		{
			progressUpdater = new Runnable()
			{
				@Override
				public void run()
				{
					if(progressBar != null)
					{
						progressBar.setProgress(position);
					}
				}
			};
		}
		MainThreadPoster.getInstance().post(progressUpdater);
	}
	
	public void scheduleStateUpdate(boolean playing)
	{
		// One runnable is shared, and setPlaying runs before each post, so any run still pending
		// uses the newest flag.
		if(stateUpdater == null)
		{
			stateUpdater = new UpdateStateRunnable();
		}
		stateUpdater.setPlaying(playing);
		MainThreadPoster.getInstance().post(stateUpdater);
	}
	@Override
    public void onItemAction(int eventType, String activityID, String darkID, AdapterView<?> adapter, View view, int position)
    {
		int id = view.getId();
		// Cover taps post two UI messages. Play and next go to the handler thread as messages 1
		// and 3. The playlist button posts type 18.
		if(id == R.id.small_image)
		{
			SlidingMenuHelper.postUiMessage(16, -1, null, null, null, R.id.id_main_panel);
			SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, 10015);
		}
        else if(id == R.id.play_pause)
        {
        	playCtrlHandler.sendEmptyMessage(1);
        	
        }
        else if(id == R.id.next_one)
        {
        	playCtrlHandler.sendEmptyMessage(3);
        }
        else if(id == R.id.check_playlist)
        {
        	SlidingMenuHelper.postUiMessage(18, -1, null, null, null, R.id.id_main_panel);
        }
    }
	
	@Override
    public void onEvent(UIEvent event)
    {
		switch(event.type)
		{
		// Song changed: refresh name, singer and cover.
		case 10003:
			updateSongInfo();
			break;
		case 10007:
			// Turns the buffer percentage into secondary progress in the bar's units. For example,
			// 50 with duration 240 gives 120. A value that cannot be parsed leaves 0.
			int playPro = 0;
			try
			{
				playPro = Integer.valueOf(event.param1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			LogUtil.info(TAG, "Play_Page >> Buffer progress :" + playPro);
			if(progressBar != null)
			{
				progressBar.setSecondaryProgress(playPro * duration / 100);
			}
			break;
		case 10008:
			// A state that cannot be parsed leaves 0, which counts as buffering.
			int state = 0;
			try
			{
				state = Integer.valueOf(event.param1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(state != 100)
			{
				isBuffering = true;
			}
			else
			{
				isBuffering = false;
			}
			LogUtil.info(TAG, "Play_Page >> Buffer progress :" + state);
			break;
		}
    }
	
	
	@Override
    public void init()
    {
		super.init();
		// Skin is applied before the fields are assigned; release looks up its views by id itself.
		release();
		loadingAnim = (ImageView)findViewById(R.id.anim_loading);
		loadingAnim.setBackgroundResource(R.drawable.anim);
		playButton = (ImageView)findViewById(R.id.play_pause);
		nextButton = (ImageView)findViewById(R.id.next_one);
		playlistButton = (ImageView)findViewById(R.id.check_playlist);
		coverImage = (ImageView)findViewById(R.id.small_image);
		singerText = (TextView)findViewById(R.id.singer_text);
		songText  = (TextView)findViewById(R.id.song_text);
		timeText = (TextView)findViewById(R.id.time_text);
		progressBar = (SeekBar)findViewById(R.id.music_progress);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playlistButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		// The bar starts empty until a song event arrives.
		resetViews();
    }
	
	@Override
    public void attach()
    {
        LogUtil.info(TAG, "VCPlayPage >>>>>> onCome() ::::"+getId());
        super.attach();
        // Starts the status loop on the handler thread.
        playCtrlHandler.sendEmptyMessage(0);
    }

    @Override
    public void release()
    {
    	findViewById(R.id.small_image).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context,
                "common_default_song"));
        findViewById(R.id.next_one).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context,
                "play_bar_next_bg"));
        findViewById(R.id.check_playlist).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context,
                "play_bar_playlist_bg"));
        // The stored icon state is reset together with the play icon, so UpdateStateRunnable's
        // comparison matches what is shown.
        playIconState = 0;
        ((ImageView)findViewById(R.id.play_pause)).setImageDrawable(SkinResources.getDrawableFromSkin(context,
                "play_bar_play_bg"));
        findViewById(R.id.parting_line).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context,
                "common_splitline"));
        ((TextView)findViewById(R.id.song_text)).setTextColor(SkinResources.getColor(context,
                "common_lightblue_text_color"));
        SeekBar seek = (SeekBar)findViewById(R.id.music_progress);
        // The seek bar's progress drawable is cast to LayerDrawable. Its layers get skin colors
        // through DrawableUtil, and the result replaces the drawable.
        LayerDrawable android_pbStyle = (LayerDrawable)seek.getProgressDrawable();
        if (android_pbStyle != null)
        {
        	Drawable pbCpy = DrawableUtil.applySkinToLayers(context, 
        			android_pbStyle, "progress_cache_background_color", 
        			"common_lightblue_text_color", "progress_cache_second_color");
            ((SeekBar)findViewById(R.id.music_progress)).setProgressDrawable(pbCpy);
            seek.invalidate();
        }

    }
    @Override
	public void onClick(View view)
	{
		// Passes the clicked view and this bar to Tool_MonkeyClick instead of handling the click
		// here.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
}
