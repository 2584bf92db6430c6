package com.melnolin.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.JsonDataParser;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.database.DbTable;
import com.melnolin.tool.HistoryManager;
import com.melnolin.tool.UrlBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Blank input lists the stored search history; any other input asks the server for suggestions.
 */
class AdapterSearchwords$DMFilter extends Filter {
	final AdapterSearchwords searchwords;

	AdapterSearchwords$DMFilter(AdapterSearchwords AdapterSearchwords) {
		super();
		searchwords = AdapterSearchwords;
	}

	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = null;
		// A null constraint gives null results, which publishResults ignores, so the list stays
		// unchanged.
		if (constraint != null) {
			results = new FilterResults();
			ArrayList<String> words = null;
			String s = constraint.toString();
			if ((TextUtils.isEmpty(s))
			// 搜索内容为空，显示历史记录
					|| TextUtils.isEmpty(s.replace(" ", ""))
					|| TextUtils.isEmpty(s.replace(" ", ""))
					|| TextUtils.isEmpty(s.replace(" ", "").replace(" ", ""))) {
				// History rows are added in stored order, and their content values are not checked
				// for emptiness.
				words = new ArrayList<String>();
				DbTable[] records = HistoryManager.getInstance().getHistory();
				if (records != null) {
					byte first = 0;
					int i = records.length;
					for (int j = first; j < i; j++) {
						DbTable record = records[j];
						words.add(record.getValue("content"));
					}
				}
			} else {
				byte data[];
				DLWrapper epdl;
				try {
					epdl = new DLWrapper();
					epdl.setMode(2);
					epdl.url = UrlBuilder.buildApiUrl("search", "117", "00", 0,
							10);
					// The query text is set on the wrapper and also sent as a UTF-8 encoded
					// "keywords" parameter.
					epdl.setKeywords(s);
					epdl.addParam("keywords", URLEncoder.encode(s, "utf-8"));
					data = epdl.fetch(epdl.url);
					// up to 3 attempts until the data matches the md5 from the server
					int i;
					for (i = 3; i-- > 0;) {
						if (data == null) {
							data = epdl.fetch(epdl.url);
						} else {
							if (epdl.md5 == null) {
								continue;
							}
							if (!searchwords.matchesHash(data, epdl.md5)) {
								data = epdl.fetch(epdl.url);
								continue;
							}
							break;
						}
					}
					if (data != null && i != 0) {
						JsonDataParser parser = new JsonDataParser(
								new String(data));
						if (parser.parse()) {
							Map map = parser.getDataMap();
							DbTable[] records = (DbTable[]) map.get("117");
							int j = records.length;
							for (i = 0; i < j; i++) {
								DbTable record = records[i];
								String keyWord = record.getValue("content");
								// Empty suggestion strings are dropped.
								if (!TextUtils.isEmpty(keyWord)) {
									if (words == null)
										words = new ArrayList<String>();
									words.add(keyWord);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception here ends with an empty list instead of propagating.
					e.printStackTrace();
				}
			}
			// Always returns a non-null list, so count always matches values.
			if (words == null) {
				words = new ArrayList<String>();
			}
			results.values = words;
			results.count = words.size();
		}
		return results;
	}

	protected void publishResults(CharSequence constraint,
			FilterResults results) {
		if (results != null) {
			List<String> list = (List<String>) results.values;
			// keywords is refilled in place, so a list passed to setKeywords is changed here.
			if (searchwords.keywords == null) {
				searchwords.keywords = new ArrayList<String>();
			}
			if (searchwords.keywords.size() > 0) {
				searchwords.keywords.clear();
			}
			if (list != null && list.size() > 0) {
				for (String s : list) {
					searchwords.keywords.add(s);
				}
				// The task is created once and reused for every publish.
				if (searchwords.updateTask == null) {
					searchwords.updateTask = new AdapterSearchwords$DMFilter$1(
							this);
				}
				MainThreadPoster.getInstance().post(searchwords.updateTask);
			}
		}
	}
}
