/*
 * Shows the search start page: a search box from VCSearchBase and a grid of hot words loaded once
 * from a SearchModel. init must run before any event, since it builds the grid, its adapter and
 * hotWordsModel, which onEvent and onDataChanged use. Button and grid clicks are handed to
 * Tool_MonkeyClick with this class as listener. onItemAction, the ItemClickListener side, matches
 * them by view id or by the param0 tag that onItemClick sets. An accepted keyword leaves this page
 * by posting a UI message that targets VCSearchResult and carries the word as its data.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.AdapterGridItemArray;
import com.melnolin.datamodel.SearchModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;

import java.util.ArrayList;

/**
 * 搜索首页：输入框（历史记录和联想词）、热门搜索词。搜索时记入历史并进入搜索结果页。
 */
public class VCSearchHome extends VCSearchBase implements View.OnClickListener, ItemClickListener {
	public static final String TAG = VCSearchHome.class.getSimpleName();

	GridView hotWordsView = null;
	AdapterGridItemArray<String> hotWordsAdapter = null;
	/**
	 * The list handed to the grid's adapter in init; onDataChanged refills it in place, and
	 * whether it is empty decides in onEvent if hot words still need loading.
	 */
	ArrayList<String> hotWords = new ArrayList<String>();
	/**
	 * 热门搜索词（117，不带关键词）
	 */
	SearchModel hotWordsModel = null;

	public VCSearchHome(Context context) {
		super(context);
	}

	/**
	 * 记入历史并进入搜索结果页；空的关键词只提示
	 */
	@Override
	final void search(String keyword) {
		// A null from acceptKeyword means the word was refused, so nothing is closed and no page
		// is opened.
		String word = acceptKeyword(keyword);
		if (word == null) {
			return;
		}
		// The dropdown and soft keyboard are closed first; the word itself is passed as the
		// message's data object.
		searchInput.dismissDropDown();
		hideKeyboard();
		SlidingMenuHelper.postUiMessage(1, R.id.VCSearchResult, null, null, word, R.id.id_main_panel);
	}

	@Override
	public void onDataChanged(int action, int taskId, int ret) {
		// The adapter check skips callbacks that arrive before init has built the grid.
		if (ret == DataModelListener.RET_SUCCESS && hotWordsAdapter != null) {
			hotWordsModel.updateTotalCount();
			hotWords.clear();
			// Rows without a content value are left out, so a page of 12 rows with one empty row
			// gives 11 words.
			for (int i = 0; i < hotWordsModel.getTotalCount(); i++) {
				DbTable word = hotWordsModel.getItem(i);
				if (word != null && word.getValue("content") != null) {
					hotWords.add(word.getValue("content"));
				}
			}
			hotWordsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemAction(int type, String param0, String param1, AdapterView<?> parent, View clickedView,
			int position) {
		// Toolbar buttons are told apart by view id, list rows by the param0 tag from onItemClick:
		// hotword for the grid, item for any other list.
		int id = clickedView.getId();
		if (id == R.id.vc_search_home_menu) {
			SlidingMenuHelper.postUiMessage(7, -1, null, null, null, R.id.id_main_panel);
		} else if (id == R.id.vc_search_home_button) {
			search(searchInput.getText().toString());
		} else if ("hotword".equals(param0)) {
			// The grid position indexes hotWordsAdapter, which was built on the hotWords list.
			search(hotWordsAdapter.getItem(position));
		} else if ("item".equals(param0)) {
			search(wordsAdapter.getWord(position));
		}
	}

	@Override
	public void onEvent(UIEvent event) {
		switch (event.type) {
		case R.id.VCSearchHome:
			switch (event.code) {
			case 8:
				LogUtil.debug(TAG, "VC准备进入");
				// 热门词只在还没有时加载
				if (hotWords.isEmpty() && !hotWordsModel.isLoading()) {
					// resetSearch runs before requestLoad; the loading check above keeps a second
					// entry from starting a duplicate request while the first is still out.
					hotWordsModel.resetSearch();
					hotWordsModel.requestLoad(1073741824, 0);
				}
				break;
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				Tool_Log.getInstance().logPageView("4");
				SlidingMenuHelper.openMenu();
				break;
			case 10:
			case 12:
				searchInput.dismissDropDown();
				hideKeyboard();
				break;
			case 13:
				LogUtil.debug(TAG, "VC已经退出");
				break;
			case 14:
				searchInput.dismissDropDown();
				break;
			case 15:
				// 从结果页返回
				SlidingMenuHelper.openMenu();
				break;
			}
			break;
		}
	}

	@Override
	public void init() {
		// Order: skin, button listeners, search box, grid, then the model; hotWordsModel starts as
		// null and is made only here, so an event before init would fail on it.
		super.init();
		applySkin();

		findViewById(R.id.vc_search_home_menu).setOnClickListener(this);
		findViewById(R.id.vc_search_home_button).setOnClickListener(this);

		initSearchInput(R.id.vc_search_home_input);

		hotWordsView = (GridView) findViewById(R.id.vc_search_home_hotwords);
		hotWordsAdapter = new AdapterGridItemArray<String>(context, R.layout.listview_item_text, R.id.txt_display_text,
				hotWords);
		hotWordsView.setAdapter(hotWordsAdapter);
		hotWordsView.setOnItemClickListener(this);

		// Built with this as listener, so its results arrive in onDataChanged; mode 1 and page
		// size 12 are set before any load is requested.
		hotWordsModel = new SearchModel("117", "00", this);
		hotWordsModel.setMode(1);
		hotWordsModel.setPageSize(12);
	}

	@Override
	public void release() {
		applySkin();
	}

	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.vc_search_home_title_bar).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.vc_search_home_menu).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_menu"));
		findViewById(R.id.vc_search_home_button).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
		((TextView) findViewById(R.id.vc_search_home_hot_title)).setTextColor(SkinResources.getColor(context, "common_lightblue_text_color"));
	}

	@Override
	public void onClick(View view) {
		// Passes the view with null tags and position -1, so onItemAction can only match it by
		// view id.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	/**
	 * The row position is passed through so onItemAction can index the matching adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 热门词来自网格，其余来自输入框的下拉框
		Tool_MonkeyClick.getInstance().onClick(0, parent == hotWordsView ? "hotword" : "item", null, parent, view,
				position, this);
	}
}
