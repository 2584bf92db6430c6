package com.melnolin.vc;

import android.content.Context;
import android.graphics.Color;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * 播放歌词页
 */
public class VCPlayLyricView extends FVCBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, ItemClickListener, VCPlayLyricPage$LyricClick {
	public static final String TAG = VCPlayLyricView.class.getSimpleName();

	private SongInfoModel lyricRequest = null;
	private String lyricContent = null;
	private String singerId = null;
	private String albumId = null;

	private ImageView coverImage = null;

	LinearLayout lyricPanel = null;
	VCPlayLyricPage lyricPage = null;

	boolean lyricVisible = false;
	boolean hasLyrics = false;

	/**
	 * Lyric parsing and the 50 ms position polling run on this background looper, not on the UI
	 * thread; see PlayStateHandler.
	 */
	private HandlerThread messageThread = null;
	VCPlayLyricView$PlayStateHandler playStateHandler = null;

	public VCPlayLyricView(Context context) {
		super(context);
		messageThread = new HandlerThread("lyric message send thread");
		messageThread.start();

		playStateHandler = new VCPlayLyricView$PlayStateHandler(this, messageThread.getLooper());
	}

	/**
	 *更新歌词
	 */
	final synchronized void updateLyric() {
		// Runs on the message thread; synchronized so overlapping update messages never parse into
		// the shared LyricParser at the same time.
		LogUtil.debug(TAG, "updateLyric");
		boolean hasValidLyrics = false;
		if (lyricContent != null) {
			try {
				// The lyric text is encoded as GBK bytes for the parser; any encoding or parse
				// exception leaves hasValidLyrics false, so the panel is shown.
				ByteArrayInputStream instream = new ByteArrayInputStream(
						lyricContent.getBytes("GBK"));
				hasValidLyrics = LyricParser.getInstance().parse(instream,
						false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With no lyric text, the parser is cleared and the result still counts as valid, so
			// the page is bound with nothing to show.
			LyricParser.getInstance().parse(null, false);
			hasValidLyrics = true;
		}

		LogUtil.debug(TAG, "hasValidLyrics: " + hasValidLyrics);

		if (!hasValidLyrics) {
			hasLyrics = false;
			// The view change is posted to the main thread because this method runs on the handler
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
		LyricController.getInstance().seek(seektime);
	}


	/**
	 * 停止歌词页显示
	 */
	final void hideLyricPage() {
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
                null, null, null,R.id.voicechat_content_detail_fragment);
	}

	/**
	 * 数据源变化
	 */
	@Override
	public void onDataChanged(int requestcode, int taskid, int resultcode) {
		LogUtil.error(TAG, "taskid:" + taskid);
		switch (taskid) {
		case 0:
			// Only this result code reads the first row; any other result, or a missing row,
			// clears the lyrics.
			if (resultcode == 999901) {
				// lyricRequest is assigned in onEvent before the load is requested.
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

			// Views change here only while the lyric area is toggled on; otherwise hasLyrics
			// decides what the next cover click shows.
			if (lyricVisible) {
				if (hasLyrics) {
					lyricPage.setVisibility(View.VISIBLE);
					lyricPanel.setVisibility(View.GONE);
					playStateHandler.sendEmptyMessage(VCPlayLyricView$PlayStateHandler.MSG_UPDATE_LYRIC);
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
				// On a song change, clear the old lyrics and reset the cover before loading the
				// new song's data.
				LyricParser.getInstance().parse(null, false);
				if (coverImage != null) {
					coverImage.setImageResource(R.drawable.voicechat_single_album);
				}
				DbTable curSong = Tool_PlayCtrl.getInstance()
						.getCurrentSong();
				// Keys starting with "-" get no lyric request and are marked as having no lyrics.
				if (curSong != null && !curSong.currentKey.startsWith("-")) {
					String songId = curSong
							.getValue("songid");

					lyricRequest = new SongInfoModel("111", songId, this);
					lyricRequest.requestLoad(1073741824,
							0);

					singerId = curSong.getValue("singerid");
					albumId = curSong.getValue("albumid");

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
			// Codes 125 and 126 start and stop the lyric polling.
			case R.id.media_status_bar:
				switch (uiEvent.code) {
				case 125:
					lyricPage.setVisibility(View.VISIBLE);
					playStateHandler
							.sendEmptyMessage(VCPlayLyricView$PlayStateHandler.MSG_UPDATE_LYRIC);
					break;
				case 126:
					playStateHandler.sendEmptyMessage(VCPlayLyricView$PlayStateHandler.MSG_HIDE_LYRIC);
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
		lyricPanel.setOnClickListener(new VCPlayLyricView$1(this));

		TextView detailText = (TextView) findViewById(R.id.voice_lyric_desc);
		if (detailText != null) {
			detailText.setOnClickListener(this);
		}

		lyricPage = (VCPlayLyricPage) findViewById(R.id.voice_record_lyric);
		if (lyricPage != null) {
			lyricPage.setLyricClickListener(new VCPlayLyricView$2(this));
			// The cover listener is attached only when the lyric page exists.
			coverImage.setOnClickListener(new VCPlayLyricView$3(this));

			// Starts hidden; the cover click toggles it.
			lyricPage.setVisibility(View.GONE);
		}

	}

	@Override
	public void attach() {
		LogUtil.info(TAG, "VCPlayLyricView >>>>>> onCome() ::::" + getId());
		super.attach();
		// Restart the position checks if the lyric area was left on.
		if (lyricVisible) {
			playStateHandler.sendEmptyMessage(VCPlayLyricView$PlayStateHandler.MSG_CHECK_STATUS);
		}

	}

	/**
	 * Posted to the main thread from updateLyric when parsing fails.
	 */
	private Runnable showPanelTask = new VCPlayLyricView$4(this);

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
}
