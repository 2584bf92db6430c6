/*
 * Builds the full-screen player page: control buttons, seek bar, volume bar, sliding lyric panel,
 * playlist overlay, and the current song's title, artist and favorite mark. Playback commands go
 * as message codes to a PlayCtrlHandler on a HandlerThread started in the constructor. The handler
 * writes duration, currentPosition and playing into package-visible fields, which runnables posted
 * through MainThreadPoster copy to the seek bar. UI bus events switch songs and feed buffer state,
 * and FolderModel results come back through onDataChanged(). init() must run before attach().
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import static com.melnolin.skin.SkinResources.getColor;
import static com.melnolin.skin.SkinResources.getDrawableFromSkin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.custom.component.PlaySeekbar;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.custom.component.SlideHolder;
import com.melnolin.custom.component.VolumeView;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.SongResource;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.FVCBase;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.framework.ui.VCBase;
import com.melnolin.tool.DrawableUtil;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.tool.UserSession;

	public class VCPlayPage extends LVCBase implements View.OnClickListener, VolumeView.OnVolumeChangeListener, ItemClickListener {

		public static final String logTag = VCPlayPage.class.getSimpleName();
		
		/**
		 * Holds the VCPlayList overlay; attach() empties and refills it every time.
		 */
		FVCBase playListContainer = null;
		/**
		 * Flipped by each accepted playlist-button press, so it decides whether the next press
		 * hides or shows the overlay.
		 */
		private boolean playListShown = false;
		/**
		 * While true, the playlist button is ignored; both animation listeners clear it when their
		 * animation ends.
		 */
		boolean animating = false;

	private SlideHolder slideHolder = null;
	private VCBase sidePanel = null;
	
	// 音量调节
	private LinearLayout normalControls = null;
	private LinearLayout volumeControls = null;
	private VolumeView volumeView = null;
	/**
	 * Starting width for the volume view; release() replaces it with the intrinsic width of the
	 * skin's volume drawable.
	 */
	private int volumeWidth = 30;
	private AudioManager audioManager = null;
	/**
	 * Read in init(); onVolumeChanged() uses it to scale 0–100 progress to a stream volume.
	 */
	private int maxVolume = 0;

	// 进度条和歌曲信息
	PlaySeekbar seekBar = null;
	/**
	 * Only assigned in loadCurrentSong(); while null, the song actions and refreshSongInfo() do
	 * nothing.
	 */
	private DbTable currentSong = null;
	/**
	 * While true, scheduleStateUpdate() posts no seek-bar state update.
	 */
	private boolean locked = false;
	/**
	 * duration and currentPosition are in seek-bar units; PlayCtrlHandler writes them on its
	 * thread and the main-thread runnables read them.
	 */
	int duration = 0;
	int currentPosition = 0;
	private int spareIntB = 0;
	private int spareIntC = 0;
	/**
	 * Last dragged seek-bar position; it is multiplied by 1000 when the seek message is built.
	 */
	int seekPosition = 0;
	TextView timeText = null;
	private TextView titleText = null;
	private TextView artistText = null;
	@SuppressWarnings("unused")
	private boolean spareFlag = false;
	/**
	 * playing mirrors status code 2 and is rewritten for every handled message; buffering comes
	 * from event 10008.
	 */
	boolean playing = false;
	boolean buffering = false;
	/**
	 * Runs PlayCtrlHandler's looper, so playback calls stay off the thread that handles clicks.
	 */
	private HandlerThread handlerThread = null;
	PlayCtrlHandler playCtrlHandler = null;
	
	/**
	 * Loads and changes the current song's favorite state; the page is its listener.
	 */
	private FolderModel favoriteManager = null;
	private Button favoriteButton = null;
	/**
	 * songid of the song last marked as favorite; the favorite button compares it to choose which
	 * request to send.
	 */
	private String favoriteSongId = null;
	
	private Runnable progressRunnable = null;

	int playState = 0;			// 0、默认状态 1、播放状态 2、等待状态
	private UpdateStateRunnable updateStateRunnable = null;

		
	public VCPlayPage(Context context) {
		super(context);

		setClickable(true);
		setBackgroundColor(Color.BLACK);
		setOrientation(LinearLayout.VERTICAL);
		
		handlerThread = new HandlerThread("play page message handle thread");
		handlerThread.start();
		// getLooper() waits until the new thread's looper is ready, so the handler can be built
		// right after start().
		playCtrlHandler = new PlayCtrlHandler(this, handlerThread.getLooper());
	}
	
	/**
	 * Does nothing while currentSong is null. Otherwise it resets the favorite icon to its
	 * unmarked drawable, then shows either the volume bar (local song) or the normal controls with
	 * the title and artist.
	 */
	final void refreshSongInfo() {
		if (currentSong != null) {
			findViewById(R.id.imgbtn_playpage_favorite).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_favorite"));
			
			// 本地歌曲的标识以"-"开头
			if (currentSong.currentKey.startsWith("-")) {
				volumeControls.setVisibility(View.VISIBLE);
				volumeView.getLayoutParams().width = volumeWidth;
				normalControls.setVisibility(View.GONE);
					
				titleText.setText("" + currentSong.getValue("songname"));
				artistText.setText("" + currentSong.getValue("singername"));
			} else {
				normalControls.setVisibility(View.VISIBLE);
				volumeControls.setVisibility(View.GONE);
				volumeView.getLayoutParams().width = volumeWidth;
				
				titleText.setText("" + currentSong.getValue("songname"));
				artistText.setText("" + currentSong.getValue("singername"));
				
				// Token status 0 is the logged-in case, since the other branches ask the user to
				// log in. The answer arrives in onDataChanged() as dataId 12.
				if (UserSession.getTokenStatus() == 0) {
					DbTable[] items = { currentSong };
					// Clearing first leaves this song as the model's only entry, so the returned
					// extra item 0 describes it.
					favoriteManager.clearAll();
					favoriteManager.setSongs(items);
					favoriteManager.requestLoad(1073741824, 12);
				}
			}
		}
	}
	
	/**
	 * Position and buffer progress are zeroed so the new song does not show the previous song's
	 * bar.
	 */
	private void loadCurrentSong() {
		currentSong = Tool_PlayCtrl.getInstance().getCurrentSong();
		currentPosition = 0;
		if (seekBar != null) {
			seekBar.setSecondaryProgress(0);
		}
		
		refreshSongInfo();
	}
	
	/**
	 * The overlay becomes visible as the show animation starts; showListener only clears
	 * animating.
	 */
	private void showPlayList() {
		if (playListContainer != null) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.play_list_mite_show);
			animation.setAnimationListener(showListener);
			playListContainer.startAnimation(animation);
			
			playListContainer.setVisibility(View.VISIBLE);
		}
	}
	
	private void hidePlayList() {
		if (playListContainer != null) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.play_list_mite_hide);
			animation.setAnimationListener(hideListener);
			playListContainer.startAnimation(animation);
		}
	}
	
	/**
	 * Called from PlayCtrlHandler's thread while playing. The seek bar is touched only inside the
	 * runnable handed to MainThreadPoster, which is built once and reused.
	 */
	public void postProgressUpdate() {
		if (progressRunnable == null) {
			progressRunnable = new Runnable() {
				@Override
				public void run() {
					if (seekBar != null) {
						seekBar.setCurrentProgress(currentPosition);
					}
				}
			};
		}
		MainThreadPoster.getInstance().post(progressRunnable);
	}

	
		/**
		 * Animation listener.
		 */
		Animation.AnimationListener hideListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			if (playListContainer != null) {
				playListContainer.setVisibility(View.INVISIBLE);
				animating = false;
			}
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	};
	
	/**
	 * Animation listener.
	 */
	Animation.AnimationListener showListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			animating = false;
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	};


		/**
		 * Acts only on a successful result (the size argument carries the code) for dataId 12, the
		 * query refreshSongInfo() sends, and only when extra item 0's pname equals the current
		 * songid. A pvalue of "1" marks the song and stores favoriteSongId; any other value shows
		 * the unmarked icon. Results for 8 and 9 are ignored.
		 */
		@Override
		public void onDataChanged(int token, int dataId, int size) {
			int code = 0;
			
			if (favoriteManager != null && size == DataModelListener.RET_SUCCESS) {
				DbTable extraItem = favoriteManager.getExtraItem(0);
				DbTable currentSong = this.currentSong;
				if (extraItem != null && currentSong != null) {
					String favSongId = extraItem.getValue("pname");
					String curSongId = currentSong.getValue("songid");
					if (favSongId != null
							&& curSongId != null
							&& favSongId.equals(curSongId)
							&& dataId == 12) {
							String tempCode = extraItem.getValue("pvalue");
							if ("1".equals(tempCode)) {
								favoriteSongId = favSongId;
								code = 1;
							}
							if (code == 1) {
								findViewById(R.id.imgbtn_playpage_favorite).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_favorited"));
							} else {
								findViewById(R.id.imgbtn_playpage_favorite).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_favorite"));
							}
						} 
				}
			}
		}
		
		/**
		 * Dispatches a click by view id, so v must be non-null because getId() is read before any
		 * check. A click on the page itself only shows a toast.
		 */
		@Override
		public void onItemAction(int what, String url, String key, AdapterView<?> adp, View v, int tag) {
			int id = v.getId();
			if (v == this) {
				Tool_Dialog.getInstance().showToast("暂无介绍");
			} else if (id == R.id.imgbtn_playpage_back) {
				SlidingMenuHelper.postUiMessage(16, -1, null, null, null, R.id.id_main_panel);
			} else if (id == R.id.imgbtn_playpage_play_mode) {
				// 0：随机播放 1：单曲循环 2：列表循环
				int ctrlValue = Tool_PlayCtrl.getInstance().getPlayMode();
				// Cycles 0 → 1 → 2 → 0, and the icon set belongs to the new mode. Any unexpected
				// value falls back to 0 (random).
				if (ctrlValue == 0) {
					((ImageView)findViewById(R.id.imgbtn_playpage_play_mode)).setImageDrawable(getDrawableFromSkin(getContext(), "play_ctrl_singleplay"));
					Tool_PlayCtrl.getInstance().setPlayMode(1);
				} else if (1 == ctrlValue) {
					((ImageView)findViewById(R.id.imgbtn_playpage_play_mode)).setImageDrawable(getDrawableFromSkin(getContext(), "play_ctrl_loopplay"));
					Tool_PlayCtrl.getInstance().setPlayMode(2);
				} else {
					((ImageView)findViewById(R.id.imgbtn_playpage_play_mode)).setImageDrawable(getDrawableFromSkin(getContext(), "play_ctrl_randomplay"));
					Tool_PlayCtrl.getInstance().setPlayMode(0);
				}
			} else if (id == R.id.imgbtn_playpage_pre) {
				playCtrlHandler.sendEmptyMessage(2);
			} else if (id == R.id.imgbtn_playpage_next) {
				playCtrlHandler.sendEmptyMessage(3);
			} else if (id == R.id.imgbtn_playpage_playlist) {
				// Ignored while animating or before init() has found the container. Before
				// showing, message 18 is posted to the main panel if its PSC reports its own
				// playlist visible.
				if (playListContainer != null && !animating) {
					if (playListShown) {
						hidePlayList();
					} else {
						PSC userCenter = (PSC) UIEventBus.getInstance().findView(R.id.id_main_panel);
						if (userCenter != null && userCenter.isPlayListVisible()) {
							SlidingMenuHelper.postUiMessage(18, -1, null, null, null, R.id.id_main_panel);
						}
						showPlayList();
					}
					playListShown = !playListShown;
				}
			} else if (v.getId() == R.id.imgbtn_playpage_favorite) {
				// Local songs and logged-out users get a toast. Otherwise the icon and
				// favoriteSongId change at once, before the request finishes: a stored matching
				// songid sends request 9 and becomes "". Any other case sends request 8 and stores
				// the songid, so presses alternate.
				LogUtil.error("VCPlayPage", "单击了<最爱>");
				if (currentSong != null) {
					if (currentSong.currentKey.startsWith("-")) {
						Tool_Dialog.getInstance().showToast("本地歌曲无法添加至最爱");
					} else if (UserSession.getTokenStatus() == 0) {
						DbTable[] items = {currentSong};
						if (items != null && items.length > 0) {
							String songId = "";
							if (currentSong != null) {
								songId = currentSong.getValue("songid");
							}
							boolean isFavorite = false;
							if (favoriteSongId != null && favoriteSongId.equals(songId)) {
								isFavorite = true;
							}
							favoriteManager.clearAll();
							favoriteManager.setSongs(items);
							if (isFavorite) {
								favoriteManager.requestLoad(536870912, 9);
								findViewById(R.id.imgbtn_playpage_favorite).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_favorite"));
								favoriteSongId = "";
							} else {
								favoriteManager.requestLoad(536870912, 8);
								findViewById(R.id.imgbtn_playpage_favorite).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_favorited"));
								favoriteSongId = songId;
							}
						} else {
							Tool_Dialog.getInstance().showToast("没有选中歌曲");
						}
					} else {
						Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
					}
				}
			} else if (v.getId() == R.id.ll_playpage_add) {
				LogUtil.error("VCPlayPage", "单击了<添加到>");
				if (currentSong != null) {
					if (UserSession.getTokenStatus() == 0) {
						DbTable[] items = {currentSong};
						PlaylistPickDialog dialog = new PlaylistPickDialog(context);
						dialog.setSongs(items);
						dialog.show();
					} else {
						Tool_Dialog.getInstance().showToast("请先登录");
					}
				}
			} else if (v.getId() == R.id.ll_playpage_download) {
				LogUtil.error("VCPlayPage", "单击了<下载>");
				if (currentSong != null) {
					DbTable tab = currentSong;
					if (!"1".equals(tab.getValue("status"))) {
						Tool_Dialog.getInstance().showToast("无版权");
						Tool_Log.getInstance().logSongShare(tab);
					} else {
					    DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low, tab);
					}
				}
			} else if (v.getId() == R.id.imgbtn_playpage_share) {
				// The song is stored in DeviceParams before the login check, so it is saved even
				// when the login toast is shown.
				LogUtil.error("VCPlayPage", "单击了<分享>");
				if (currentSong != null) {
					DeviceParams.getInstance().putObject("jumpretainparas", currentSong);
					if (UserSession.getTokenStatus() == 0) {
						SlidingMenuHelper.postUiMessage(1, R.id.main_down_layout_button2, null, null, null, R.id.id_main_panel);
					} else {
						Tool_Dialog.getInstance().showToast("请先登录");
					}
				}
			} else if (v.getId() == R.id.imgbtn_playpage_album) {
					if (currentSong != null) {
						SlidingMenuHelper.postUiMessage(1, R.id.recommend_singer_album_list_item, null, null, currentSong, R.id.id_main_panel);
					}
			} else if (v.getId() == R.id.imgbtn_playpage_artist) {
					if (currentSong != null) {
						SlidingMenuHelper.postUiMessage(1, R.id.VCRecArtistDetail, null, null, currentSong, R.id.id_main_panel);
					}
			} else if (v.getId() == R.id.imgbtn_playpage_volume) {
				// Swaps the normal controls for the volume bar if the bar is hidden; a press while
				// it is shown changes nothing.
				if (volumeControls != null && volumeControls.getVisibility() == View.GONE) {
					volumeControls.setVisibility(View.VISIBLE);
					volumeView.getLayoutParams().width = volumeWidth;
					normalControls.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Null events are ignored. For page_play events, code 18 replays the playlist-button
		 * click, 119 posts message 126 to the lyric view, and 132 reloads the volume view. Event
		 * 10003 loads the new song, 10007 sets the buffer bar, and 10008 sets buffering.
		 */
		@Override
		public void onEvent(UIEvent event) {
			if (event != null) {
				switch (event.type) {
				case R.id.page_play:
					switch (event.code) {
					case 18:
						onClick(findViewById(R.id.imgbtn_playpage_playlist));
						break;
					case 119:
						SlidingMenuHelper.postUiMessage(126, -1, null, null, null, R.id.VCPlayLyricView);
						break;
					case 132:
						if (audioManager != null) {
							int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							volumeView.setProgress(maxVolume, progress);
							volumeView.invalidate();
						}
					default:
					}
					break;
				case 10003:
					loadCurrentSong();
					break;
				case 10007:
					// An unparsable param1 is printed and treated as 0, which empties the buffer
					// bar.
					int progress = 0;
					try {
						progress = Integer.valueOf(event.param1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogUtil.info(logTag, "Play_Page >> Buffer progress :" + progress);
					if (seekBar != null) {
						seekBar.setSecondaryProgress(progress);
					}
					break;
				case 10008:
					int status = 0;
					try {
						status = Integer.valueOf(event.param1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only 100 clears buffering: "100" gives false, while "40" or an unparsable
					// value (read as 0) gives true.
					if (status != 100) {
						buffering = true;
					} else {
						buffering = false;
					}
					LogUtil.info(logTag, "Play_Page >> Buffer progress :" + status);
					break;
				}
			}
		}
		
		/**
		 * Called by PlayCtrlHandler after every message. One UpdateStateRunnable is reused, so
		 * setWaiting() changes the flag it reads on its next run.
		 */
		public void scheduleStateUpdate(boolean nowWaiting) {
			if (locked == false) {
				if (updateStateRunnable == null) {
					updateStateRunnable = new UpdateStateRunnable(this);
				}
				
				updateStateRunnable.setWaiting(nowWaiting);
				MainThreadPoster.getInstance().post(updateStateRunnable);
			}
		}
		
		@Override
		public void onVolumeChanged(int progress) {
			if (audioManager != null) {
				// Multiplies before dividing so the integer result is not cut to 0: maxVolume 15
				// at progress 50 gives 750 / 100 = 7. Flag 0 asks for no system volume UI.
				int volume = maxVolume * progress / 100;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		}

	/**
	 * Binds the views and listeners, reads the music stream volume, and wires the slide holder and
	 * seek bar. It ends by applying the skin through release(), then sets the favorite icon to its
	 * normal variant.
	 */
	@Override
	public void init() {
		super.init();
		
		favoriteManager = new FolderModel("190", this);
		favoriteManager.setSubKey("00");
		
		findViewById(R.id.imgbtn_playpage_back).setOnClickListener(this);
		findViewById(R.id.imgbtn_playpage_favorite).setOnClickListener(this);
		findViewById(R.id.imgbtn_playpage_play_mode).setOnClickListener(this);
		findViewById(R.id.imgbtn_playpage_pre).setOnClickListener(this);
		findViewById(R.id.imgbtn_playpage_next).setOnClickListener(this);
		findViewById(R.id.imgbtn_playpage_playlist).setOnClickListener(this);
		findViewById(R.id.ll_playpage_add).setOnClickListener(this);
		findViewById(R.id.ll_playpage_download).setOnClickListener(this);
		findViewById(R.id.imgbtn_playpage_share).setOnClickListener(this);
		findViewById(R.id.imgbtn_playpage_artist).setOnClickListener(this);
		findViewById(R.id.imgbtn_playpage_album).setOnClickListener(this);
		findViewById(R.id.imgbtn_playpage_volume).setOnClickListener(this);
		
		favoriteButton = (Button) findViewById(R.id.imgbtn_playpage_favorite);
		titleText = (TextView) findViewById(R.id.txtview_playpage_classify);
		artistText = (TextView) findViewById(R.id.txtview_playpage_title);
		playListContainer = (FVCBase) findViewById(R.id.fragment_playpage_play_list);
		
		FrameLayout usercenterLayout = (FrameLayout) findViewById(R.id.sliding_menu_content_left);
		sidePanel = viewManager.findView(R.id.VCPlayLyricView);
		if (sidePanel != null) {
			usercenterLayout.addView((View)sidePanel);
		}
		
		normalControls = (LinearLayout) findViewById(R.id.ll_playpage_controlbar_normal);
		volumeControls = (LinearLayout) findViewById(R.id.ll_playpage_controlbar_volume);
		volumeView = (VolumeView) findViewById(R.id.volumeview_playpage);
		volumeView.setOnVolumeChangeListener(this);
		// The volume view starts at the current music level out of maxVolume.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeView.setProgress(maxVolume, progress);
		
		slideHolder = (SlideHolder) findViewById(R.id.sliding_holder);
		slideHolder.setSlideMode(-1);
		// Opening the slide panel closes the main sliding menu; closing it refreshes the song info
		// and opens the menu again.
		slideHolder.setOnSlideListener(new SlideHolder.OnSlideListener() {
			
			@Override
			public void onSlide(boolean opened) {
				if (opened) {
					SlidingMenuHelper.closeMenu();
				} else {
					refreshSongInfo();
					SlidingMenuHelper.openMenu();
				}
			}
		});
		
		timeText = (TextView) findViewById(R.id.txtview_playpage_time);
		if (timeText != null) {
			timeText.setVisibility(View.GONE);
		}
		seekBar = (PlaySeekbar) findViewById(R.id.playseekbar);
		if (seekBar != null) {
			seekBar.setLongClickable(true);
			seekBar.setDragging(true);
			// A drag shows the time label and tracks seekPosition. A release after a drag seeks
			// there, and a release without one toggles play and pause.
			seekBar.setOnTouchOptListener(new PlaySeekbar.OnTouchOptListener() {
				
				private boolean dragging = false;
				
				@Override
				public void onDrag() {
					if (dragging == false) {
						dragging = true;
						if (timeText != null) {
							timeText.setVisibility(View.VISIBLE);
						}
					}
					
					seekPosition = seekBar.getCurrentProgress();
					if (timeText != null && timeText.isShown()) {
						
						timeText.setText(DrawableUtil.formatSeconds(seekPosition));
					}
				}
				
				@Override
				public void onRelease() {
					if (dragging == true) {
						dragging = false;
						if (timeText != null) {
							timeText.setVisibility(View.GONE);
						}
						
						// The waiting thumb is shown before the seek is queued, and seekPosition
						// is multiplied by 1000 back to the service's units, so 90 becomes arg1
						// 90000.
						playState = 2;
						Drawable thumb = getDrawableFromSkin(getContext(), "play_ctrl_seekbar_ball_wait");
						seekBar.setThumb(thumb);
	
						Message message = playCtrlHandler.obtainMessage();
						message.what = 4;
						message.arg1 = seekPosition * 1000;
						playCtrlHandler.sendMessage(message);
					} else {
						playCtrlHandler.sendEmptyMessage(1);
					}
				}
				
				@Override
				public void onClick() {
				}
			});
		}
		
		// release() applies the skin and sets volumeWidth. It is called after seekBar and
		// volumeView are bound, so their skins refresh too.
		release();
		findViewById(R.id.imgbtn_playpage_favorite).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_favorite_normal"));
	}

	/**
	 * Rebuilds the playlist overlay and attaches the list and lyric panel. It then sets the
	 * play-mode icon, starts the handler's polling, resets the slide holder and redraws the song
	 * info. playListContainer comes from init().
	 */
	@Override
	public void attach() {
		LogUtil.info(logTag, "VCPlayPage >>>>>> onCome() ::::" + getId());
		super.attach();
		// Emptying the container first lets the shared list be added again, because a View that
		// still has a parent cannot be added a second time.
		playListContainer.removeAllViews();
		VCPlayList vcPlayList = (VCPlayList)viewManager.findView(R.id.VCPlayPageList);
		vcPlayList.setMode(1);
		playListContainer.addView(vcPlayList);
		
		int childCount = playListContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = playListContainer.getChildAt(i);
			if (child instanceof VCPlayList) {
				((VCPlayList)child).attach();
			}
		}
		if (sidePanel != null) {
			sidePanel.attach();
		}
		
		int ctrlValue = Tool_PlayCtrl.getInstance().getPlayMode();
		if (ctrlValue == 0) {
			((ImageView)findViewById(R.id.imgbtn_playpage_play_mode)).setImageDrawable(getDrawableFromSkin(getContext(), "play_ctrl_randomplay"));
		} else if (1 == ctrlValue) {
			((ImageView)findViewById(R.id.imgbtn_playpage_play_mode)).setImageDrawable(getDrawableFromSkin(getContext(), "play_ctrl_singleplay"));
		} else {
			((ImageView)findViewById(R.id.imgbtn_playpage_play_mode)).setImageDrawable(getDrawableFromSkin(getContext(), "play_ctrl_loopplay"));
		}
		
		// Message 0 reads duration and position and starts the message-5 poll, which repeats every
		// 500 ms.
		playCtrlHandler.sendEmptyMessage(0);
		if (slideHolder != null) {
			slideHolder.reset();
		}
		
		refreshSongInfo();
	}
	
		/**
		 * Reapplies the skin drawables and text color to every control, and refreshes the seek bar
		 * and volume view skins when they exist.
		 */
		@Override
		public void release() {
			findViewById(R.id.ll_playpage_navigate_bar).setBackgroundDrawable(getDrawableFromSkin(getContext(), "common_title_bg"));
			findViewById(R.id.imgbtn_playpage_back).setBackgroundDrawable(getDrawableFromSkin(getContext(), "common_back"));
			findViewById(R.id.imgbtn_playpage_favorite).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_favorite"));
			((ImageView)findViewById(R.id.imgbtn_playpage_play_mode)).setImageDrawable(getDrawableFromSkin(getContext(), "play_ctrl_randomplay"));
			((ImageView)findViewById(R.id.imgbtn_playpage_pre)).setImageDrawable(getDrawableFromSkin(getContext(), "play_ctrl_pre"));
			((ImageView)findViewById(R.id.imgbtn_playpage_next)).setImageDrawable(getDrawableFromSkin(getContext(), "play_ctrl_next"));
			((ImageView)findViewById(R.id.imgbtn_playpage_playlist)).setImageDrawable(getDrawableFromSkin(getContext(), "play_ctrl_playlist"));
			findViewById(R.id.ll_playpage_add).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_add"));
			findViewById(R.id.ll_playpage_download).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_download"));
			findViewById(R.id.imgbtn_playpage_share).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_share"));
			findViewById(R.id.imgbtn_playpage_artist).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_artist"));
			findViewById(R.id.imgbtn_playpage_album).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_album"));
			findViewById(R.id.imgbtn_playpage_volume).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_volume"));
			findViewById(R.id.imgbtn_playpage_volume_pressed).setBackgroundDrawable(getDrawableFromSkin(getContext(), "play_ctrl_volume_pressed"));
			((TextView)findViewById(R.id.txtview_playpage_classify)).setTextColor(getColor(context, "common_lightblue_text_color"));
			
			// refreshSongInfo() and the volume button apply this width to the volume view.
			volumeWidth = getDrawableFromSkin(getContext(), "play_ctrl_volume").getIntrinsicWidth();
			if (seekBar != null) {
				seekBar.refreshSkin(0);
			}
			if (volumeView != null) {
				volumeView.refreshSkin();
			}
		}
		
		/**
		 * Every click listener set in init() points here; the click is passed to Tool_MonkeyClick
		 * with the page as its last argument.
		 */
		@Override
		public void onClick(View v) {
			Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
		}
	}
