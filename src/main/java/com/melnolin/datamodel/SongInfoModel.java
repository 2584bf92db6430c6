/*
 * Fetches song info for dataKey and subKey in a single request, passing offset and page size 0,
 * and appends the returned rows to items. Rows accumulate across loads, and only reset clears
 * them, after which the list is null.
 */
package com.melnolin.datamodel;

import com.melnolin.framework.core.DownloadTask;
import com.melnolin.framework.core.TaskExecutor;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelBase;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.tool.UrlBuilder;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SongInfoModel extends DataModelBase{
	
	String tag = SongInfoModel.class.getSimpleName();
	CopyOnWriteArrayList<DbTable> items = null;
	int count = 0;
	
	public SongInfoModel(String dataKey, String subKey, DataModelListener listener) {
		super(dataKey, subKey, listener);
		items = new CopyOnWriteArrayList<DbTable>();
	}
	
	/**
	 * Bounds-checked; null for an out-of-range index or after reset.
	 */
	public DbTable getItem(int index) {
		if(items != null && index >= 0 && index < items.size()){
			return items.get(index);
		}
		return null;
	}

	@Override
	public void reset() {
		super.reset();
		count = 0;
		if(items != null){
			items.clear();
			items = null;
		}
	}

	@Override
	public void loadData(int action, final int id) {
		String url = UrlBuilder.buildApiUrl("sinfo", dataKey, subKey, 0, 0);
		TaskExecutor.getInstance().submitDownloadByUrl(action | id, url, this);
	}

	@Override
	public void onTaskDone(DownloadTask task) {
		

	}

	@Override
	public void onDataLoaded(HashMap<?, ?> data) {
		// Only the table stored under dataKey is read; other tables in the response are ignored.
		DbTable[] itemlist = (DbTable[])data.get(dataKey);
		if (itemlist != null && itemlist.length > 0) {
			for (int i = 0; i < itemlist.length; i++) {
				items.add(itemlist[i]);
			}
		}
	}


}
