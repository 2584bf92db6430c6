/*
 * Runs paged searches and collects their results. setKeyword, setMode and putParam configure the
 * next request. loadData builds a search URL from dataKey, subKey, offset and pageSize and submits
 * it. onPreProcess logs the search, and onDataLoaded appends each page to results. resetSearch
 * starts a new search but keeps the extra params; reset releases everything.
 */
package com.melnolin.datamodel;

import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.DownloadTask;
import com.melnolin.framework.core.TaskExecutor;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelBase;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchModel extends DataModelBase {

	String tag = SearchModel.class.getSimpleName();

	/**
	 * 0 means keyword search: only then are the keyword sent and the search logged.
	 */
	private int mode = 0;

	ArrayList<DbTable> results = null;
	/**
	 * Added to every search until clearParams; entries with null values are skipped.
	 */
	HashMap<String, String> extraParams = null;

	private String keyword = null;

	/**
	 * Changed only by updateTotalCount and the resets, so it lags results in between.
	 */
	int totalCount = 0;
	/**
	 * First row of the "190" table from a response that had results.
	 */
	DbTable headItem = null;

	public SearchModel(final String dataKey, final String subKey,
			final DataModelListener lstn) {
		super(dataKey, subKey, lstn);
		results = new ArrayList<DbTable>();
		extraParams = new HashMap<String, String>();
	}

	public DbTable getHeadItem(){
		return headItem;
	}
	
	@Override
	public void reset() {
		super.reset();
		totalCount = 0;
		if (results != null) {
			results.clear();
			results = null;
		}

		if (extraParams != null) {
			extraParams.clear();
			extraParams = null;
		}

		keyword = null;
	}

	public void setMode(final int m) {
		mode = m;
	}

	@Override
	public void loadData(final int action, final int id) {
		DLWrapper wrapper = new DLWrapper();
		wrapper.setMode(2);
		String url = UrlBuilder.buildApiUrl("search", dataKey, subKey, offset,
				pageSize);
		wrapper.url = url;
		if (mode == 0) {
			// A null or empty keyword sends no keywords param.
			if (keyword != null && keyword.length() > 0) {
				// The value is UTF-8 URL-encoded; if that charset is unsupported, the raw keyword
				// is sent instead.
				try {
					wrapper.setKeywords(keyword);
					wrapper.addParam("keywords",
							URLEncoder.encode(keyword, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					wrapper.addParam("keywords", keyword);
				}

			}
		}
		for (String ck : extraParams.keySet()) {
			String cv = extraParams.get(ck);
			if (cv != null)
				wrapper.addParam(ck, cv);
		}

		TaskExecutor.getInstance().submitDownload(action | id, wrapper, this);

	}

	@Override
	public void onTaskDone(final DownloadTask task) {
	}

	public void setKeyword(final String k) {
		keyword = k;
	}

	public void putParam(final String key, final String value) {
		extraParams.put(key, value);
	}

	@Override
	public void onDataLoaded(final HashMap<?, ?> data) {
		// Pages accumulate in results; headItem is replaced only when the page has results, so an
		// empty page keeps the previous head.
		DbTable[] itemlist = (DbTable[]) data.get(dataKey);
		if (itemlist != null && itemlist.length > 0) {
			for (int i = 0; i < itemlist.length; i++) {
				results.add(itemlist[i]);
			}
			itemlist = (DbTable[]) data.get("190");
			if (itemlist != null && itemlist.length > 0) {
				headItem = itemlist[0];
			}
		}
	}

	public DbTable getItem(final int index) {
		if (results != null && index >= 0 && index < results.size()) {
			return results.get(index);
		}
		return null;
	}

	public void clearParams() {
		extraParams.clear();
	}

	@Override
	public void onPreProcess(HashMap<String, Object> data) {
		if (mode == 0) {
			HashMap<?, ?> map = (HashMap<?, ?>) data
					.get("data");
			if (map != null && map.containsKey(dataKey)) {
				DbTable[] sonList = (DbTable[]) map.get(dataKey);
				String keywords = (String) data
						.get("keywords");
				if (keywords != null) {
					if (sonList != null && sonList.length > 0
							&& sonList[0] != null) {
						Tool_Log.getInstance().logSearch(
								keywords,
								dataKey == "101" ? "101"
										: dataKey == "103" ? "103"
												: "102",
								sonList[0].currentKey);
					} else {
						Tool_Log.getInstance().logSearch(keywords, "-", "-");
					}
				}
			}
		}
	}

	/**
	 * Keeps extraParams and keyword, unlike reset, which discards them.
	 */
	public void resetSearch() {
		setEndReached(false);
		totalCount = 0;
		offset = 0;
		results.clear();
		headItem = null;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void updateTotalCount() {
		totalCount = results.size();
	}

	/**
	 * Copies results into a new array, so later appends don't change it; null after reset and
	 * empty when nothing was found.
	 */
	public DbTable[] getItems() {
		DbTable[] list = null;
		if (results != null) {
			int size = results.size();
			list = new DbTable[size];
			DbTable item = null;
			for (int i = 0; i < size; i++) {
				item = results.get(i);
				list[i] = item;
			}
		}
		return list;
	}
}
