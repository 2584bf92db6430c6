/*
 * Fills one row of a three-column radio grid: list row p shows radios 3p, 3p+1 and 3p+2 from the
 * adapter, hiding any cell whose index the adapter rejects. A tap on a cell goes through
 * Tool_MonkeyClick back to onItemAction. That method maps the cell to its radio index, remembers
 * that radio entry and starts a DmFileList load for its radioid. onDataChanged then checks the
 * first returned song's status and hands the whole list and the remembered entry to the player.
 * dataRequest and selectedSong carry the state between the tap and the reply.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.adapter.RadioAdapter;
import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;

public class RadioGridHolder implements View.OnClickListener,CacheManagerProvider, ItemClickListener, DataModelListener{
	private View rootView = null;
	LinearLayout cell1Container = null;
	BCacheImageView cell1Image = null;
	TextView cell1Text = null;
	LinearLayout cell2Container = null;
	BCacheImageView cell2Image = null;
	TextView cell2Text = null;
	LinearLayout cell3Container = null;
	BCacheImageView cell3Image = null;
	TextView cell3Text = null;
	Context context;
	RadioAdapter adapter = null;
	/**
	 * Holds the grid row index. Radio indices are derived as position*3 plus the column.
	 */
	int position;
	DmFileList dataRequest = null;
	/**
	 * Holds the tapped radio's entry from adapter.getRadios(), which is passed to setPlayList when
	 * the list arrives.
	 */
	DbTable  selectedSong = null;
	
	public RadioGridHolder(Context context,RadioAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}


	@Override
	public BCacheManager getCacheManager() {
		return OMApplication.getInstance().getCacheManager();
	}


	public void bind(int position) {
		this.position = position;
		
		// For example, row 2 covers radios 6, 7 and 8. If isValidIndex accepts only 6, the second
		// and third cells are hidden.
		if(adapter.isValidIndex(position*3)) {
			cell1Container.setVisibility(View.VISIBLE);
			cell1Text.setText(""+adapter.getRadioName(position*3));
			adapter.loadImage(position*3, cell1Image, -1);
		}else{
			// INVISIBLE rather than GONE keeps the empty cell's space, so the visible cells stay
			// in their columns.
			cell1Container.setVisibility(View.INVISIBLE);
		}
		if(adapter.isValidIndex(position*3+1)) {
			cell2Container.setVisibility(View.VISIBLE);
			cell2Text.setText(""+adapter.getRadioName(position*3+1));
			adapter.loadImage(position*3+1, cell2Image, -1);
		}else{
			cell2Container.setVisibility(View.INVISIBLE);
		}
		if(adapter.isValidIndex(position*3+2)) {
			cell3Container.setVisibility(View.VISIBLE);
			cell3Text.setText(""+adapter.getRadioName(position*3+2));
			adapter.loadImage(position*3+2, cell3Image, -1);
		}else{
			cell3Container.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public void onDataChanged(int arg0, int arg1, int arg2) {
		// The three arguments are ignored, and any callback while a request exists acts on it.
		// Only the first song's status is checked, and nothing happens when the list has no first
		// item.
		if (dataRequest != null) {
			DbTable data = dataRequest.getSubItem(0);
			if (data != null) {
				if (!"1".equals(data.getValue("status"))) {
					Tool_Dialog.getInstance().showToast("无版权");
					Tool_Log.getInstance().logSongShare(data);
				} else {
					Tool_PlayCtrl.getInstance().setPlayList(dataRequest.getSubItems(),0, selectedSong);
				}
			}
		}
	}


	@Override
	public void onItemAction(int which, String str1, String str2,AdapterView<?> adapterView, View view, int position) {
		// index stays -1 and the flag stays false for any other view id, so no request is made.
		int index = -1;
		boolean needToStoreRadioID = false;
		if(view.getId() == R.id.layRadioOne) {
			// This uses the bound row from the field, not the position argument.
			index = this.position*3;
			needToStoreRadioID = true;
		}else if(view.getId() == R.id.layRadioTwo) {
			index = this.position*3+1;
			needToStoreRadioID = true;
		}else if(view.getId() == R.id.layRadioThree) {
			index = this.position*3+2;
			needToStoreRadioID = true;
		}
		
		if(needToStoreRadioID) {
			// The previous request is reset and dropped, so a later onDataChanged reads only the
			// new one.
			if(dataRequest != null) {
				dataRequest.reset();
				dataRequest = null;
			}
			selectedSong = adapter.getRadios().getSubItem(index);
			Tool_Log.getInstance().logRadioView(selectedSong.getValue("radioid"));
			dataRequest = new DmFileList("307",adapter.getRadios().getSubItem(index).getValue("radioid"),this);
			dataRequest.requestLoad(1073741824, 12039);
		}
		
		
	}


	public void initViews() {
		rootView = View.inflate(context, R.layout.holder_radio_category_grid, null);
		cell1Container = (LinearLayout)rootView.findViewById(R.id.layRadioOne);
		cell1Container.setOnClickListener(this);
		cell1Image = (BCacheImageView)rootView.findViewById(R.id.imgRadioOne);
		cell1Image.setCacheManagerProvider(this);
		cell1Text = (TextView)rootView.findViewById(R.id.textRadioOne);
				
		cell2Container = (LinearLayout)rootView.findViewById(R.id.layRadioTwo);
		cell2Container.setOnClickListener(this);
		cell2Image = (BCacheImageView)rootView.findViewById(R.id.imgRadioTwo);
		cell2Image.setCacheManagerProvider(this);
		cell2Text = (TextView)rootView.findViewById(R.id.textRadioTwo);
		
		cell3Container = (LinearLayout)rootView.findViewById(R.id.layRadioThree);
		cell3Container.setOnClickListener(this);
		cell3Image = (BCacheImageView)rootView.findViewById(R.id.imgRadioThree);
		cell3Image.setCacheManagerProvider(this);
		cell3Text = (TextView)rootView.findViewById(R.id.textRadioThree);
	}


	public View getRootView() {
		return rootView;
	}
	
	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, position, this);
	}
}
