/*
 * Lists cities for the user-info location and opens the area screen for the chosen one. Event code
 * 9 fetches the list through Tool_City and binds it to the ListView with an ArrayFieldAdapter
 * showing the "cityname" field. Tapping a row posts a message to open VCUserInfoCityArea with that
 * row's "citynum" value. Event code 13 empties the adapter but keeps it for the next entry. init
 * must run before event 9, because the fetch callback uses cityList, which init assigns.
 */
package com.melnolin.vc;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.ArrayFieldAdapter;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_City;
import com.melnolin.tool.Tool_City.OnCityListObtain;

public class VCUserInfoCity extends LVCBase implements
		View.OnClickListener,AdapterView.OnItemClickListener, ItemClickListener{
	private static final String TAG = VCUserInfoCity.class.getSimpleName();
	
	/**
	 * Holds the most recently fetched array; the adapter is given the same array.
	 */
	DbTable[] cities = null;
	private DbTable[] cityItems = null;
	ListView cityList = null;
	/**
	 * Created on the first successful fetch and reused on later entries.
	 */
	ArrayFieldAdapter cityAdapter = null;

	/**
	 * 构造方法
	 */
	public VCUserInfoCity(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);	
		setBackgroundColor(Color.parseColor("#000000"));
	}

	@Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0,null,null,null,v,-1,this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		// Rows are tagged "city" with their position, which is how onItemAction tells a row tap
		// from the back button.
		Tool_MonkeyClick.getInstance().onClick(
				0,"city",null,parent,view,position,this);
	}


	@Override
	public void onItemAction(int source, String visualTag, String valueTag,
			AdapterView<?> parent, View view, int position) {		
		if(view!=null){
			int viewId = view.getId();
			if(viewId==R.id.userinfo_city_back_btn){//返回
				SlidingMenuHelper.postUiMessage(2,
						-1, null, null, null, R.id.id_main_panel);
			}else if("city".equals(visualTag)){//选择城市
				// position indexes the adapter's items, which are the last fetched cities array.
				DbTable curItem= (DbTable)cityAdapter.getItem(position);
				
				SlidingMenuHelper.postUiMessage(1,R.id.VCUserInfoCityArea,null,null,
						curItem.getValue("citynum"),R.id.id_main_panel);
			}
		}
	}

	@Override
	public void onEvent(UIEvent ev) {
		Log.d(TAG, "type:2131230795 code:" + ev.code);
		switch (ev.type) {
		case R.id.VCUserInfoCity: {
			switch (ev.code) {
			case 8:
				LogUtil.debug(TAG, "VC准备进入");
				break;
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				Tool_City.fetchCityList(new OnCityListObtain() {
					
					@Override
					public void onCityListObtained(DbTable[] cityItems) {//获取城市列表成功

						cities = cityItems;
						if(cityAdapter==null){
							cityAdapter = new ArrayFieldAdapter(getContext(), "cityname");
						}
						cityAdapter.setItems(cities);
						// The adapter and the row listener are set again on every successful
						// fetch, which is harmless when they are unchanged.
						cityList.setAdapter(cityAdapter);
						cityList.setOnItemClickListener(VCUserInfoCity.this);
					}
					
					// A failed fetch leaves the list showing whatever it held before.
					@Override
					public void onCityListFailed() {
						
					}
				});
				break;
			case 12:
				LogUtil.debug(TAG, "VC准备退出");
				break;
			case 13:
				LogUtil.debug(TAG, "VC已经退出");//销毁相关资源
				if(cityAdapter!=null){
					// Setting the items to null and notifying clears the rows on exit; the next
					// entry code 9 fills them again.
					cityAdapter.setItems(null);
					cityAdapter.notifyDataSetChanged();
				}
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		
		// release only applies skin backgrounds, so it can run here before the back button
		// listener and list are bound.
		release();
		
		findViewById(R.id.userinfo_city_back_btn).setOnClickListener(this);
		cityList = (ListView) findViewById(R.id.userinfo_city_lv);
		
	}

	@Override
	public void release() {	
		// 标题颜色
		findViewById(R.id.userinfo_city_title).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(getContext(),
						"common_title_bg"));
		// 返回按钮
		findViewById(R.id.userinfo_city_back_btn).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(getContext(), "common_back"));
		//分隔线
		findViewById(R.id.userinfo_city_line).setBackgroundColor(Color.parseColor("#eceeee"));
		
	}

}
