/*
 * Base for search screens that share one auto-complete input. A subclass calls initSearchInput
 * with its view ID and implements search, and it can pass the typed text through acceptKeyword,
 * which trims it, rejects empty input and records history. The keyboard's search action calls
 * search with the raw text.
 */
package com.melnolin.vc;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.adapter.AdapterSearchwords;
import com.melnolin.custom.component.InstantAutoComplete;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.tool.HistoryManager;

/**
 * 搜索首页和搜索结果页共用的输入框：历史记录和联想词下拉、键盘上的搜索键、空关键词提示和记入历史。
 */
public abstract class VCSearchBase extends LVCBase implements AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener {

	InstantAutoComplete searchInput = null;
	AdapterSearchwords wordsAdapter = null;

	public VCSearchBase(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 用这个关键词搜索
	 */
	abstract void search(String keyword);

	/**
	 * 取得输入框并接上联想词下拉框
	 */
	final void initSearchInput(int inputId) {
		// Must run before hideKeyboard, which uses searchInput without a null check.
		searchInput = (InstantAutoComplete) findViewById(inputId);
		wordsAdapter = new AdapterSearchwords(context, this);
		searchInput.setAdapter(wordsAdapter);
		searchInput.setOnItemClickListener(this);
		searchInput.setOnEditorActionListener(this);
	}

	/**
	 * 联想词刷新后，输入框有焦点时弹出下拉框
	 */
	public void onKeywordsChanged() {
		// The drop-down appears only when there are words and the input has focus, so a refresh
		// that comes while the user is elsewhere stays hidden.
		if (searchInput != null && searchInput.hasFocus() && wordsAdapter.getCount() > 0) {
			searchInput.showDropDown();
		}
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	/**
	 * 去掉首尾空白后记入历史并返回；空的关键词只提示，返回 null
	 */
	final String acceptKeyword(String keyword) {
		// For example, "  jazz " is recorded and returned as "jazz", while null and "   " both
		// become empty, record nothing and return null.
		String word = keyword == null ? "" : keyword.trim();
		if (word.length() == 0) {
			Tool_Dialog.getInstance().showToast("请输入搜索内容");
			return null;
		}
		HistoryManager.getInstance().addHistory(word);
		return word;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search(view.getText().toString());
			// Returning true marks the search action as handled; any other action returns false
			// and keeps its default handling.
			return true;
		}
		return false;
	}
}
