/*
 * Shows the play page's cover image and, when the user toggles it, either synced lyrics or a
 * placeholder panel. A type 10003 event clears the old lyrics, requests the current song's lyric
 * text and loads the singer image into the cover. onDataChanged stores that text and picks which
 * view to show. PlayStateHandler runs on its own HandlerThread. An update message parses the text
 * and binds it to the lyric page, then a check message repeats every 50 ms to seek the lyrics to
 * the player position. A hide message stops those checks. The click handlers, events and data
 * callback share lyricVisible and hasLyrics to keep the views in step.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.graphics.Color;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.datamodel.SongInfoModel;
import com.melnolin.framework.core.ImageAsyncLoader;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.ui.FVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.lyrics.LyricController;
import com.melnolin.lyrics.LyricParser;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.tool.UrlBuilder;
import com.melnolin.vc.config.VCConfig;

import java.io.ByteArrayInputStream;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.melnolin.core.OMService2;
/**
 * 播放歌词页
 */
public class VCPlayLyricView extends FVCBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, ItemClickListener, VCPlayLyricPage.LyricClick {
	public static final String TAG = VCPlayLyricView.class.getSimpleName();

	private SongInfoModel lyricRequest = null;
	/**
	 * Lyric text from the last load; null when the song had no row or the load failed.
	 */
	private String lyricContent = null;
	private String singerId = null;
	private String albumId = null;

	private ImageView coverImage = null;

	LinearLayout lyricPanel = null;
	VCPlayLyricPage lyricPage = null;

	/**
	 * Whether the lyric area is toggled open; each click on the cover, panel or lyric page flips
	 * it.
	 */
	boolean lyricVisible = false;
	/**
	 * Set by the data callback and cleared on a failed parse; the cover click uses it to choose
	 * page or placeholder.
	 */
	boolean hasLyrics = false;

	private HandlerThread messageThread = null;
	PlayStateHandler playStateHandler = null;

	public VCPlayLyricView(Context context) {
		super(context);
		// The thread must be started before getLooper(), which waits for its looper, so parsing
		// and polling run off the UI thread.
		messageThread = new HandlerThread("lyric message send thread");
		messageThread.start();

		playStateHandler = new PlayStateHandler(this, messageThread.getLooper());
	}

	/**
	 *更新歌词
	 */
	final synchronized void updateLyric() {
		LogUtil.debug(TAG, "updateLyric");
		// Runs on the handler thread via MSG_UPDATE_LYRIC; synchronized so parses do not overlap.
		// An encoding or parse exception leaves this false.
		boolean hasValidLyrics = false;
		if (lyricContent != null) {
			try {
				ByteArrayInputStream instream = new ByteArrayInputStream(
						lyricContent.getBytes("GBK"));
				hasValidLyrics = LyricParser.getInstance().parse(instream,
						false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With no text the parser is cleared and the result counts as valid, so the page is
			// still bound but empty.
			LyricParser.getInstance().parse(null, false);
			hasValidLyrics = true;
		}

		LogUtil.debug(TAG, "hasValidLyrics: " + hasValidLyrics);

		if (!hasValidLyrics) {
			hasLyrics = false;
			// View changes are posted to the main thread because this method runs on the handler
			// thread.
			MainThreadPoster.getInstance().post(showPanelTask);
		} else {
			LyricController.getInstance().bindPage(lyricPage);
			lyricPage.setSingleLineMode(true);
		}
	}

	/**
	 * 将歌词同步到指定播放位置
	 * @param seektime
	 */
	final void seekLyric(int seektime) {
		// Called from MSG_CHECK_STATUS with the player position, only while playing.
		LyricController.getInstance().seek(seektime);
	}


	/**
	 * 停止歌词页显示
	 */
	final void hideLyricPage() {
		// Null when init did not find the lyric page view.
		if (lyricPage != null)
			lyricPage.setSingleLineMode(false);
	}

	/**
	 * 播放歌词页面点击事件
	 */
	@Override
	public void onLyricClick() {
		Tool_Dialog.getInstance().showToast("暂无介绍");
        SlidingMenuHelper.postUiMessage(128, -1,
                null, null, null,R.id.page_play);
	}

	/**
	 * 数据源变化
	 */
	@Override
	public void onDataChanged(int requestcode, int taskid, int resultcode) {
		LogUtil.error(TAG, "taskid:" + taskid);
		// Only task id 0 is handled, matching the requestLoad call in onEvent.
		switch (taskid) {
		case 0:
			if (resultcode == DataModelListener.RET_SUCCESS) {
				// A successful load with no first row is handled like a failure.
				DbTable table = lyricRequest.getItem(0);
				if (table != null) {
					lyricContent = table.getValue("content");
					hasLyrics = true;
				} else {
					lyricContent = null;
					hasLyrics = false;
				}
			} else {
				lyricContent = null;
				hasLyrics = false;
			}

			// Views change only while the area is open; otherwise the next cover click reads
			// hasLyrics to choose.
			if (lyricVisible) {
				if (hasLyrics) {
					lyricPage.setVisibility(View.VISIBLE);
					lyricPanel.setVisibility(View.GONE);
					// Parses the new text and starts the 50 ms seek loop.
					playStateHandler.sendEmptyMessage(PlayStateHandler.MSG_UPDATE_LYRIC);
				} else {
					lyricPanel.setVisibility(View.VISIBLE);
					lyricPage.setVisibility(View.GONE);
				}
			}
			break;
		}

	}

	/**
	 * Item事件
	 */
	@Override
	public void onItemAction(int requestcode, String actiontag,
			String actiondata, AdapterView<?> parent, View view, int position) {
		switch (view.getId()) {
		case R.id.voice_lyric_desc:
			break;
		}
	}

	/**
	 * 界面事件响应
	 */
	@Override
	public void onEvent(UIEvent uiEvent) {
		if (null != uiEvent) {
			switch (uiEvent.type) {
			case 10003:
				// Clears the previous song's lyrics so they are not shown while the new ones load.
				LyricParser.getInstance().parse(null, false);
				if (coverImage != null) {
					coverImage.setImageResource(R.drawable.voicechat_single_album);
				}
				DbTable curSong = Tool_PlayCtrl.getInstance()
						.getCurrentSong();
				// For a key starting with "-", no lyric request is made, and the placeholder shows
				// if the area is open.
				if (curSong != null && !curSong.currentKey.startsWith("-")) {
					String songId = curSong
							.getValue("songid");

					lyricRequest = new SongInfoModel("111", songId, this);
					// Task id 0 is what onDataChanged waits for.
					lyricRequest.requestLoad(1073741824,
							0);

					singerId = curSong.getValue("singerid");
					albumId = curSong.getValue("albumid");

					// The loader's boolean result leads to nothing; the call is made for loading
					// the singer image into coverImage.
					if (!TextUtils.isEmpty(singerId)
							&& !ImageAsyncLoader
									.getInstance()
									.load(coverImage,
											UrlBuilder.getImageUrl("102",
													singerId, "xh_"),
											UrlBuilder.buildImageUrl("102",
													singerId, "xh_"),
											1011,
											VCConfig.msgCodeM, true)) {
					}
				} else {
					hasLyrics = false;
					if (lyricVisible)
						lyricPanel.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.VCPlayLyricView:
				switch (uiEvent.code) {
				// 125 opens the lyric page and starts the parse-and-seek loop; 126 stops it.
				case 125:
					lyricPage.setVisibility(View.VISIBLE);
					playStateHandler
							.sendEmptyMessage(PlayStateHandler.MSG_UPDATE_LYRIC);
					break;
				case 126:
					playStateHandler.sendEmptyMessage(PlayStateHandler.MSG_HIDE_LYRIC);
					break;
				}
				break;
			}
		}

	}

	/**
	 * 初始化控件
	 */
	@Override
	public void init() {
		super.init();
		coverImage = (ImageView) findViewById(R.id.voice_lyric_background);
		if (coverImage != null) {
			coverImage
					.setBackgroundResource(R.drawable.voicechat_single_album);
		}

		lyricPanel = (LinearLayout) findViewById(R.id.voice_lyric_panel);
		lyricPanel.setBackgroundColor(Color.parseColor("#98000000"));
		lyricPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lyricPanel.setVisibility(View.GONE);
				// Closing the placeholder also flips the flag, so the next cover click opens
				// instead of closing.
				lyricVisible = (!lyricVisible);
			}
		});

		TextView detailText = (TextView) findViewById(R.id.voice_lyric_desc);
		if (detailText != null) {
			detailText.setOnClickListener(this);
		}

		lyricPage = (VCPlayLyricPage) findViewById(R.id.voice_record_lyric);
		if (lyricPage != null) {
			lyricPage.setLyricClickListener(new VCPlayLyricPage.LyricClick() {

				@Override
				public void onLyricClick() {
					lyricPage.setVisibility(8);
					// Message 3 stops polling and takes the page out of single-line mode.
					playStateHandler.sendEmptyMessage(3);
					lyricVisible = (!lyricVisible);
				}
			});
			coverImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: closed with hasLyrics true, a click shows the page and sends 1,
					// which parses and starts polling. The next click hides both views, sends 3
					// and flips the flag back.
					if (!lyricVisible) {
						if (hasLyrics) {
							lyricPage.setVisibility(View.VISIBLE);
							playStateHandler.sendEmptyMessage(1);
						} else {
							lyricPanel.setVisibility(View.VISIBLE);
						}
					} else {
						lyricPage.setVisibility(View.GONE);
						playStateHandler.sendEmptyMessage(3);
						lyricPanel.setVisibility(View.GONE);
					}
					lyricVisible = (!lyricVisible);
				}
			});

			lyricPage.setVisibility(View.GONE);
		}

	}

	@Override
	public void attach() {
		LogUtil.info(TAG, "VCPlayLyricView >>>>>> onCome() ::::" + getId());
		super.attach();
		// Coming back with lyrics open restarts only the seek loop, with no reparse.
		if (lyricVisible) {
			playStateHandler.sendEmptyMessage(PlayStateHandler.MSG_CHECK_STATUS);
		}

	}

	/**
	 * Posted from updateLyric when parsing fails, to swap the lyric page for the placeholder.
	 */
	private Runnable showPanelTask = new Runnable() {

		@Override
		public void run() {
			if (lyricPanel != null)
				lyricPanel.setVisibility(View.VISIBLE);
			if (lyricPage != null)
				lyricPage.setVisibility(View.GONE);
		}
	};

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1,
				this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, parent, view, position,
				this);
	}

	static class PlayStateHandler extends Handler {
		//每隔50ms一次请求
		static final int MSG_UPDATE_LYRIC = 1;
		static final int MSG_CHECK_STATUS = 2;
		static final int MSG_HIDE_LYRIC = 3;
		final VCPlayLyricView view;

		public PlayStateHandler(VCPlayLyricView owner,
				Looper looper) {
			super(looper);
			this.view = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			int currentpos = 0;
			int playstate = -1;
			// Message 3 skips the player query and only stops the loop.
			if (msg.what != 3) {
				// When not playing, playstate stays -1, so the loop keeps rescheduling without
				// seeking.
				if (OMService2.getInstance().isPlaying()) {
					currentpos = OMService2.getInstance().getPosition();
					playstate = 0;
				}
				switch (msg.what) {
				case 1:
					// No break: after parsing, case 1 falls into case 2, so the first seek and the
					// 50 ms loop start at once.
					this.view.updateLyric();
				case 2:
					if (playstate == 0) {
						this.view.seekLyric(currentpos);
					}
					// Each check posts the next one, so the loop runs until removeMessages(2)
					// clears the pending one.
					this.view.playStateHandler.sendEmptyMessageDelayed(2, 50L);
					break;
				}
				super.handleMessage(msg);
			} else {
				this.view.playStateHandler.removeMessages(2);
				// Runs after the pending checks are removed, so no later seek follows the switch
				// out of single-line mode.
				this.view.hideLyricPage();
			}
		}
	}
}
