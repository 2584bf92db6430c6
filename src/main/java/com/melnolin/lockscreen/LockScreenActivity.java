/*
 * Shows playback controls over the keyguard and closes itself when the slider in LockScreenView is
 * pulled to the right edge. onCreate sets the window flags, wires the views, fills in the current
 * song from Tool_PlayCtrl and starts a 500 ms timer. Each tick posts to the shared handler, which
 * refreshes the clock, shows position and duration while playing, and reloads the song info when
 * the songid changes. Clicks go to Tool_MonkeyClick with this activity as the ItemClickListener,
 * and onItemAction drives playback. Between onResume and onPause, the same handler restarts the
 * loading animation every 300 ms.
 */
package com.melnolin.lockscreen;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.core.OMService2;
import com.melnolin.framework.core.ImageAsyncLoader;
import com.melnolin.framework.core.ImageCache;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.tool.DrawableUtil;
import com.melnolin.tool.ScreenUtil2;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.tool.UrlBuilder;
import com.melnolin.vc.config.VCConfig;

import java.util.Timer;
import java.util.TimerTask;

public class LockScreenActivity extends Activity implements
		View.OnClickListener, ItemClickListener {
	/**
	 * Message code that LockScreenView sends through the result handler, which makes handleMessage
	 * call finish().
	 */
	public static int MSG_FINISH = 1;

	AnimationDrawable animation = null;
	private ImageView animView;
	private static final String TAG =  LockScreenActivity.class.getSimpleName();
	
	private LockScreenView lockScreenView = null;

	TextView timeText = null;

	TextView singerText = null;
	TextView titleText = null;

	TextView progressText = null;
	Button prevButton = null;
	RadioButton playButton = null;
	Button nextButton = null;
	ImageView coverView = null;
	Timer timer = null;

	TimerTask timerTask = null;

	/**
	 * Local copy of the play state. It is read from OMService2 in onResume and on play clicks, and
	 * set by onItemAction. The timer updates the progress text only while it is true.
	 */
	boolean playing = false;
	/**
	 * Whole seconds, from OMService2's position divided by 1000; for example 83500 gives 83.
	 */
	int position = 0;

	int duration = 0;

	/**
	 * Last song shown by updateSongInfo. Each tick compares its songid with Tool_PlayCtrl's
	 * current song.
	 */
	DbTable currentSong = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the animation loop, which onPause removes again so that it does not keep running
		// while the activity is hidden.
		handler.postDelayed(animRunnable, 300);

		// The play button's checked state is inverted: it is unchecked while OMService2 reports
		// isPlaying() and checked otherwise. onItemAction keeps the same rule.
		playing = OMService2.getInstance().isPlaying();
		if (playing) {
			playButton.setChecked(false);
		} else {
			playButton.setChecked(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (animation != null) {
			animation.stop();
		}
		handler.removeCallbacks(animRunnable);
	}

	Runnable animRunnable = new Runnable() {

		@Override
		public void run() {
			if (animation != null) {
				animation.start();
			}
			// Reposts itself, so the loop keeps running until onPause removes the callback.
			handler.postDelayed(animRunnable, 300);
		}
	};

	private void initViews() {
		lockScreenView = (LockScreenView) findViewById(R.id.lock_screen_view);

		this.timeText = (TextView) findViewById(R.id.lock_screen_time);
		this.singerText = (TextView) findViewById(R.id.lock_screen_singer);
		this.titleText = (TextView) findViewById(R.id.lock_screen_title);

		this.progressText = (TextView) findViewById(R.id.lock_screen_progress);
		this.prevButton = (Button) findViewById(R.id.lock_screen_prev);
		this.prevButton.setOnClickListener(this);
		this.playButton = (RadioButton) findViewById(R.id.lock_screen_play);
		this.playButton.setOnClickListener(this);
		this.nextButton = (Button) findViewById(R.id.lock_screen_next);
		this.nextButton.setOnClickListener(this);

		this.coverView = (ImageView) findViewById(R.id.lock_screen_cover);

		this.animView = (ImageView) findViewById(R.id.animation);
		// Any failure is swallowed and animation stays null, which the null checks in animRunnable
		// and onPause allow for.
		try {
			animView.setImageResource(R.drawable.zd_lockscreen_icon_loading);
			animView.setBackgroundResource(R.drawable.zd_lockscreen_loading_anim);
			this.animation = (AnimationDrawable) animView.getDrawable();
		} catch (Throwable t) {

		}
	}

	/**
	 * Cancelling the timer stops further ticks from posting UI work. Images loaded under session
	 * VCConfig.msgCodeI, the id updateSongInfo passes, are recycled here.
	 */
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		ImageCache.getInstance().recycleBySessionId(VCConfig.msgCodeI);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(TAG, "LockScreenActivity onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags let the window turn the screen on, appear over the keyguard and dismiss a
		// non-secure keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.zd_lock_screen);

		initViews();

		// Must follow initViews, which looks up lockScreenView. Slider releases then reach the
		// handler as MSG_FINISH.
		lockScreenView.setResultHandler(handler);

		updateSongInfo();

		startTimer();
	}

	/**
	 * Cancels any earlier timer so that only one runs. The new timer fires at once and then every
	 * 500 ms.
	 */
	private void startTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Timer ticks run on a background thread, so view updates are posted to the
				// handler, which runs them on the main thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						timeText.setText("" + ScreenUtil2.formatCurrentTime("HH:mm"));
						if (playing) {
							

							// For example, a position of 65000 and a duration of 200000 give 65
							// and 200, which are formatted and shown as "pos/dur".
							position = OMService2.getInstance().getPosition() / 1000;
							String pos = DrawableUtil.formatSeconds(position);

							duration = OMService2.getInstance()
									.getDuration() / 1000;
							String dur = DrawableUtil.formatSeconds(duration);

							progressText.setText(pos + "/" + dur);
						}

						DbTable table = Tool_PlayCtrl.getInstance().getCurrentSong();
						// A changed song is only detected when both songs are non-null.
						if (table != null && currentSong != null) {
							if (!table.getValue("songid").equals(
									currentSong.getValue("songid"))) {
								updateSongInfo();
							}
						}
					}
				});

			}
		}, 0, 500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the screen open, so it closes through the slider's
		// MSG_FINISH instead.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing when Tool_PlayCtrl has no current song, so the previous text stays. Otherwise
	 * it stores the song for the timer's songid check.
	 */
	final void updateSongInfo() {

		DbTable table = Tool_PlayCtrl.getInstance().getCurrentSong();
		if (table != null) {
			this.currentSong = table;
			String songName = "" + table.getValue("songname");
			String artist = "" + table.getValue("singername");
			this.singerText.setText("" + artist);
			this.titleText.setText("" + songName);

			// 歌曲图片
			String img = table.getValue("singerid");
			if (img != null && !TextUtils.isEmpty(img)) {
				boolean r = ImageAsyncLoader.getInstance()
						.load(this.coverView,
								UrlBuilder.getImageUrl("102",
										img, "h_"),
								UrlBuilder.buildImageUrl(
										"102", img,
										"h_"), 0,
								VCConfig.msgCodeI, true);

				// A false result from the loader leaves the cover with a black background.
				if (!r) {
					this.coverView.setBackgroundColor(Color.BLACK);
				}
			}

		}

	}

	public void onClick(View view) {
		// Action 0 and position -1 are passed, together with this activity as the listener.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1,
				this);
	}

	/**
	 * Created when the activity is constructed. It is shared by the timer posts, animRunnable and
	 * LockScreenView's finish message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (MSG_FINISH == msg.what) {
				finish();
			}
		};
	};

	/**
	 * For play, the current state is read fresh, and the call pauses or resumes. For next and
	 * previous, the screen is first marked as playing. Position is reset to 0, and the song info
	 * is refreshed at once instead of waiting for the next tick.
	 */
	public void onItemAction(int action, String taskScene, String params,
			AdapterView<?> parent, View view, int position) {
		int id = view.getId();
		if (id == R.id.lock_screen_play) {
			playing = OMService2.getInstance().isPlaying();
			if (playing) {
				Tool_PlayCtrl.getInstance().pause();
			} else {
				Tool_PlayCtrl.getInstance().resume();
			}
			// The flag is flipped locally rather than read back from OMService2 after pause() or
			// resume().
			playing = !playing;

			if (playing) {
				playButton.setChecked(false);
			} else {
				playButton.setChecked(true);
			}
		} else if (id == R.id.lock_screen_next) {
			if (!playing) {
				playing = true;
				playButton.setChecked(false);
			}
			Tool_PlayCtrl.getInstance().playNext();
			this.position = 0;
			updateSongInfo();
		} else if (id == R.id.lock_screen_prev) {
			if (!playing) {
				playing = true;
				playButton.setChecked(false);
			}
			Tool_PlayCtrl.getInstance().playPrevious();
			this.position = 0;
			updateSongInfo();
		}

	}
}
