/*
 * Shows search results for one keyword as three lists, songs, artists and albums, each backed by
 * its own SearchModel and adapter, with a radio group choosing which list is visible. A search,
 * from the page's own box, its dropdown or the String data of the entering event, stores the
 * keyword and restarts all three models. Their callbacks arrive in onDataChanged, routed by the
 * task id given with each request. Scrolling a list to its end while idle asks that list's model
 * for its next page. init must run before search or any event, since it creates the models,
 * adapters and lists they use.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.melnolin.R;
import com.melnolin.adapter.AdapterSearchArtist;
import com.melnolin.adapter.AlbumAdapter2;
import com.melnolin.adapter.SongInfoAdapter;
import com.melnolin.datamodel.SearchModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;

import java.util.Arrays;

/**
 * 搜索结果：单曲（101）、歌手（102）、专辑（103）三页。进入时带关键词，也可以在本页重新搜索。
 */
public class VCSearchResult extends VCSearchBase implements View.OnClickListener, AbsListView.OnScrollListener,
		RadioGroup.OnCheckedChangeListener, ItemClickListener {
	public static final String TAG = VCSearchResult.class.getSimpleName();

	/** 三个模型的任务号，回调里据此区分 */
	static final int TASK_SONG = 1;
	static final int TASK_ARTIST = 2;
	static final int TASK_ALBUM = 3;

	RadioGroup tabGroup = null;
	AccordionListView songList = null;
	ListView artistList = null;
	ListView albumList = null;

	SearchModel songModel = null;
	SearchModel artistModel = null;
	SearchModel albumModel = null;
	SongInfoAdapter songAdapter = null;
	AdapterSearchArtist artistAdapter = null;
	AlbumAdapter2 albumAdapter = null;

	/**
	 * Null until the first accepted search; onScrollStateChanged loads no further pages while it
	 * is null.
	 */
	String keyword = null;

	public VCSearchResult(Context context) {
		super(context);
	}

	/**
	 * 三类结果都从第一页重新搜索
	 */
	@Override
	final void search(String word) {
		String k = acceptKeyword(word);
		if (k == null) {
			return;
		}
		// Stored before the loads because loadFirstPage takes the keyword from this field; the box
		// is set to the word too, so a search that arrives with the entering event shows its
		// keyword here.
		keyword = k;
		searchInput.setText(k);
		searchInput.dismissDropDown();
		loadFirstPage(songModel, TASK_SONG);
		loadFirstPage(artistModel, TASK_ARTIST);
		loadFirstPage(albumModel, TASK_ALBUM);
		// Adapters are told at once, so the lists redraw for the models' reset state before any
		// result comes back.
		songAdapter.notifyDataSetChanged();
		artistAdapter.notifyDataSetChanged();
		albumAdapter.notifyDataSetChanged();
	}

	private void loadFirstPage(SearchModel model, int task) {
		model.resetSearch();
		model.setKeyword(keyword);
		// onDataChanged shows its failure toast only for this action value; page loads on scroll
		// pass another value and fail without a toast.
		model.requestLoad(1073741824, task);
	}

	/**
	 * 只显示当前页的列表
	 */
	final void showTab(int checkedId) {
		// For one of the three tab ids exactly one list is visible; any other id hides all three.
		songList.setVisibility(checkedId == R.id.vc_search_result_tab_song ? View.VISIBLE : View.GONE);
		artistList.setVisibility(checkedId == R.id.vc_search_result_tab_artist ? View.VISIBLE : View.GONE);
		albumList.setVisibility(checkedId == R.id.vc_search_result_tab_album ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDataChanged(int action, int taskId, int ret) {
		// Failures return before the task switch, so no count is updated and each list keeps what
		// it showed.
		if (ret != DataModelListener.RET_SUCCESS) {
			if (action == 1073741824) {
				Tool_Dialog.getInstance().showToast("搜索失败");
			}
			return;
		}
		// The task id given in loadFirstPage or onScrollStateChanged picks the model whose count
		// is refreshed; other ids are ignored.
		if (taskId == TASK_SONG) {
			songModel.updateTotalCount();
			songAdapter.resetChecked();
			songAdapter.notifyDataSetChanged();
		} else if (taskId == TASK_ARTIST) {
			artistModel.updateTotalCount();
			artistAdapter.notifyDataSetChanged();
		} else if (taskId == TASK_ALBUM) {
			albumModel.updateTotalCount();
			albumAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemAction(int type, String param0, String param1, AdapterView<?> parent, View clickedView,
			int position) {
		// Buttons are matched by view id, rows by the param0 tag from onItemClick.
		int id = clickedView.getId();
		if (id == R.id.vc_search_result_back) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		} else if (id == R.id.vc_search_result_button) {
			search(searchInput.getText().toString());
		} else if ("word".equals(param0)) {
			search(wordsAdapter.getWord(position));
		} else if ("song".equals(param0)) {
			DbTable song = songModel.getItem(position);
			if (song != null) {
				if ("1".equals(song.getValue("status"))) {
					// The whole loaded result list becomes the play list, starting at the clicked
					// position; songs without status "1" are not played.
					Tool_PlayCtrl.getInstance().setPlayList(Arrays.asList(songModel.getItems()), position);
				} else {
					Tool_Dialog.getInstance().showToast("无版权");
					Tool_Log.getInstance().logSongShare(song);
				}
			}
		} else if ("artist".equals(param0)) {
			DbTable artist = artistModel.getItem(position);
			if (artist != null) {
				// The artist's row itself is sent as the message data for the artist detail page.
				SlidingMenuHelper.postUiMessage(1, R.id.VCRecArtistDetail, null, null, artist, R.id.id_main_panel);
			}
		} else if ("album".equals(param0)) {
			DbTable album = albumModel.getItem(position);
			if (album != null) {
				// The album's row is sent as data, with the album list item id as the target.
				SlidingMenuHelper.postUiMessage(1, R.id.recommend_singer_album_list_item, null, null, album, R.id.id_main_panel);
			}
		}
	}

	@Override
	public void onEvent(UIEvent event) {
		switch (event.type) {
		case R.id.VCSearchResult:
			switch (event.code) {
			case 8:
				LogUtil.debug(TAG, "VC准备进入");
				// Only String data starts a search; with any other data the page keeps the keyword
				// and results it had.
				if (event.data instanceof String) {
					search((String) event.data);
				}
				break;
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				SlidingMenuHelper.closeMenu();
				break;
			case 12:
				searchInput.dismissDropDown();
				hideKeyboard();
				break;
			case 13:
				LogUtil.debug(TAG, "VC已经退出");
				// Leaving the page opens the menu again, while entering closes it.
				SlidingMenuHelper.openMenu();
				break;
			}
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		applySkin();

		findViewById(R.id.vc_search_result_back).setOnClickListener(this);
		findViewById(R.id.vc_search_result_button).setOnClickListener(this);

		initSearchInput(R.id.vc_search_result_input);

		tabGroup = (RadioGroup) findViewById(R.id.vc_search_result_tabs);
		tabGroup.setOnCheckedChangeListener(this);

		// Models come before adapters because each adapter is built on its model; all three share
		// this as listener and are told apart by task id.
		songModel = new SearchModel("101", "00", this);
		artistModel = new SearchModel("102", "00", this);
		albumModel = new SearchModel("103", "00", this);

		songList = (AccordionListView) findViewById(R.id.vc_search_result_songs);
		songAdapter = new SongInfoAdapter(context, songList, songModel);
		songList.setAdapter(songAdapter);
		artistList = (ListView) findViewById(R.id.vc_search_result_artists);
		artistAdapter = new AdapterSearchArtist(context, artistModel);
		artistList.setAdapter(artistAdapter);
		albumList = (ListView) findViewById(R.id.vc_search_result_albums);
		albumAdapter = new AlbumAdapter2(context, albumModel);
		albumList.setAdapter(albumAdapter);
		// One listener set serves all three lists; onItemClick and onScrollStateChanged tell them
		// apart by comparing list references.
		for (ListView list : new ListView[] { songList, artistList, albumList }) {
			list.setOnItemClickListener(this);
			list.setOnScrollListener(this);
		}

		// RadioGroup calls onCheckedChanged only when the checked id changes, so if the layout
		// already checks the song tab no callback comes; showTab is called directly so the song
		// list shows either way.
		tabGroup.check(R.id.vc_search_result_tab_song);
		showTab(R.id.vc_search_result_tab_song);
	}

	@Override
	public void release() {
		applySkin();
	}

	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.vc_search_result_title_bar).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.vc_search_result_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.vc_search_result_button).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any other AdapterView wired to this listener gets the word tag, which onItemAction looks
		// up in wordsAdapter.
		String from = parent == songList ? "song" : parent == artistList ? "artist" : parent == albumList ? "album" : "word";
		Tool_MonkeyClick.getInstance().onClick(0, from, null, parent, view, position, this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showTab(checkedId);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
	}

	/**
	 * 停在列表末尾时加载该类结果的下一页
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Example: with 20 rows, a last visible position of 19 goes on to load and 18 returns; an
		// empty list gives -1 against -1 and also goes on.
		if (state != AbsListView.OnScrollListener.SCROLL_STATE_IDLE || keyword == null
				|| view.getLastVisiblePosition() < view.getCount() - 1) {
			return;
		}
		// Any view other than the song and artist lists is taken to be the album list.
		SearchModel model = view == songList ? songModel : view == artistList ? artistModel : albumModel;
		int task = view == songList ? TASK_SONG : view == artistList ? TASK_ARTIST : TASK_ALBUM;
		// The end and loading checks keep repeated idle events at the bottom from asking for pages
		// past the end, or twice for the same page.
		if (!model.isEndReached() && !model.isLoading()) {
			model.loadData(536870912, task);
		}
	}
}
