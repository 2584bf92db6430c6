/*
 * Supplies the search suggestion list: a Filter turns the typed text into keywords, and the
 * adapter shows them through SearchWordHolder rows. For blank input the words come from the search
 * history kept by HistoryManager; otherwise they come from a search API request whose body is
 * checked against the server's MD5 and then parsed as JSON. performFiltering builds the list, and
 * publishResults copies it into keywords. A Runnable posted through MainThreadPoster then
 * refreshes the list and, when the controller is a VCSearchHome or VCSearchResult, tells it that
 * the keywords changed.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.melnolin.framework.tool.MD5Util;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.holder.SearchWordHolder;
import com.melnolin.vc.VCSearchHome;
import com.melnolin.vc.VCSearchResult;

import java.util.ArrayList;

import android.text.TextUtils;
import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.JsonDataParser;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.database.DbTable;
import com.melnolin.tool.HistoryManager;
import com.melnolin.tool.UrlBuilder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
public class AdapterSearchwords extends BaseAdapter implements Filterable {
	String tag = AdapterSearchwords.class.getSimpleName();
	ArrayList<String> keywords = null;
	private Context context = null;

	/**
	 * Created lazily on the first getFilter call and reused after that.
	 */
	private DMFilter filter = null;
	LVCBase controller = null;
	/**
	 * Built once on the first publish and posted again for every later result.
	 */
	Runnable updateTask = null;

	public AdapterSearchwords(Context context, LVCBase controller) {
		this.context = context;
		this.controller = controller;
	}

	/**
	 * True only when a hash is given and the MD5 of data, as computed by MD5Util, equals it
	 * exactly; a null md5 gives false.
	 */
	final boolean matchesHash(byte data[], String md5) {
		return md5 != null && MD5Util.md5(data).equals(md5);
	}

	public String getWord(int position) {
		// Null for a position outside the keyword list, because getItem checks the range.
		String songName = (String) getItem(position);
		return songName == null ? null : songName;
	}

	public void setKeywords(ArrayList<String> keywords) {
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		return keywords == null ? 0 : keywords.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new DMFilter(this);
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		if (keywords == null || position < 0 || position >= keywords.size()) {
			return null;
		}
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchWordHolder holder = null;
		if (convertView == null) {
			holder = new SearchWordHolder(context, this);
			holder.createView();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (SearchWordHolder) convertView.getTag();
		}
		holder.bindPosition(position);
		return convertView;
	}

	static class DMFilter extends Filter {
		final AdapterSearchwords searchwords;

		DMFilter(AdapterSearchwords AdapterSearchwords) {
			super();
			searchwords = AdapterSearchwords;
		}

		/**
		 * Returns null for a null constraint, which makes publishResults do nothing; any other
		 * constraint yields a result holding a non-null, possibly empty, list.
		 */
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = null;
			if (constraint != null) {
				results = new FilterResults();
				ArrayList<String> words = null;
				String s = constraint.toString();
				// Text that is empty or holds only space characters counts as blank, so the saved
				// history is offered instead of a network query.
				if ((TextUtils.isEmpty(s))
				// 搜索内容为空，显示历史记录
						|| TextUtils.isEmpty(s.replace(" ", ""))
						|| TextUtils.isEmpty(s.replace(" ", ""))
						|| TextUtils.isEmpty(s.replace(" ", "").replace(" ", ""))) {
					words = new ArrayList<String>();
					DbTable[] records = HistoryManager.getInstance().getHistory();
					if (records != null) {
						byte first = 0;
						int i = records.length;
						// History entries are added in the order HistoryManager returns them.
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
						epdl.setKeywords(s);
						epdl.addParam("keywords", URLEncoder.encode(s, "utf-8"));
						data = epdl.fetch(epdl.url);
						// up to 3 attempts until the data matches the md5 from the server
						int i;
						// Retries until the body matches the server's MD5. i counts down from 3;
						// each pass refetches a null or mismatching body, and the loop breaks on a
						// match or when the server sent no MD5. Leaving through a break keeps i at
						// 0 or more. Running out of passes, as with three failed refetches, leaves
						// i at -1, and the data is then not used even if the last refetch returned
						// something.
						for (i = 3; i-- > 0;) {
							if (data == null) {
								data = epdl.fetch(epdl.url);
							} else {
								if (epdl.md5 == null) {
									break;
								}
								if (!searchwords.matchesHash(data, epdl.md5)) {
									data = epdl.fetch(epdl.url);
									continue;
								}
								break;
							}
						}
						if (data != null && i >= 0) {
							JsonDataParser parser = new JsonDataParser(
									new String(data));
							if (parser.parse()) {
								Map map = parser.getDataMap();
								DbTable[] records = (DbTable[]) map.get("117");
								// Only non-empty content values are kept, in the order the server
								// sent them.
								int j = records.length;
								for (i = 0; i < j; i++) {
									DbTable record = records[i];
									String keyWord = record.getValue("content");
									if (!TextUtils.isEmpty(keyWord)) {
										if (words == null)
											words = new ArrayList<String>();
										words.add(keyWord);
									}
								}
							}
						}
					} catch (Exception e) {
						// Any exception while encoding, fetching or parsing ends here. words keeps
						// whatever was added before it, or stays null and becomes an empty list
						// below.
						e.printStackTrace();
					}
				}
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
				if (searchwords.keywords == null) {
					searchwords.keywords = new ArrayList<String>();
				}
				// The adapter's existing list object is cleared and refilled rather than replaced,
				// so an empty result empties the list shown.
				if (searchwords.keywords.size() > 0) {
					searchwords.keywords.clear();
				}
				if (list != null && list.size() > 0) {
					for (String s : list) {
						searchwords.keywords.add(s);
					}
				}
					if (searchwords.updateTask == null) {
					searchwords.updateTask = new Runnable() {

						@Override
						public void run() {
							searchwords.notifyDataSetChanged();
							if (searchwords.controller != null) {
								if (searchwords.controller instanceof VCSearchHome) {
									((VCSearchHome) searchwords.controller).onKeywordsChanged();
								} else if (searchwords.controller instanceof VCSearchResult) {
									((VCSearchResult) searchwords.controller).onKeywordsChanged();
								}
							}
						}
					};
					}
					// The refresh and the controller callback run through MainThreadPoster rather
					// than inline.
					MainThreadPoster.getInstance().post(searchwords.updateTask);
			}
		}
	}
}
