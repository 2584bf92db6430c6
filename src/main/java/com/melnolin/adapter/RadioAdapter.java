/*
 * Shows radio stations as list rows of three, so the list count is the number of rows, not
 * stations. Each row's RadioGridHolder gets this adapter and reads names, IDs and images through
 * it. tabType is fixed at construction, and rows are bound only while setCurrentType has made that
 * same type current. The adapter also serves as the image cache callbacks, building the cache path
 * and the URL from a station ID.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.CacheCallbacks;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.RadioGridHolder;
import com.melnolin.tool.UrlBuilder;

/**
 * 电台界面适配器
 * 
 */
public class RadioAdapter extends BaseListAdapter implements CacheCallbacks{
	private DmFileList radios = null;

	int tabType = 0;
	int currentType = 0;

	public RadioAdapter(Context context,DmFileList radios, int type) {
		super(context);

		this.radios = radios;

		tabType = type;
	}

	// 每行显示 3 个电台
	private int getPageCount() {
		
		int nPageCount = 0;

		if (radios == null) {
			nPageCount = 0;
		} else {

			int itemCount = radios.getCount();

			// Rounds up. For example, 7 stations give 7 / 3 = 2 full rows plus a remainder of 1,
			// so 3 rows; 6 stations give exactly 2.
			nPageCount = itemCount / 3;

			if (itemCount % 3 != 0) {
				nPageCount += 1;
			}
		}
		
		return nPageCount;
	}

	/**
	 * 获取数据模型
	 * @return 数据模型
	 */
	public DmFileList getRadios() {
		return radios;
	}	

	/**
	 * 设置当前类型序列号
	 * @param type 序列号
	 */
	public void setCurrentType(int type) {
		currentType = type;
	}

	/**
	 * 加载图片
	 * @param typeId 类型
	 * @param imageView 图片控件
	 * @param index 索引
	 */
	public void loadImage(int typeId, BCacheImageView imageView,int index) {
        // typeId is checked against the station count, then passed to the image view with tabType
        // and index. The image view calls back into this adapter through CacheCallbacks.
        if(radios != null && typeId >= 0 && typeId < radios.getCount()){
        	imageView.loadImage(tabType, typeId, index, true, false, this);
      	}
	}
	
	public boolean isValidIndex(int typeId){
        if(radios != null && typeId >= 0 && typeId < radios.getCount()){
        	return true;
        }else{
        	return false;
        }
	}
	
	/**
	 * 获取分类名称
	 * @param index 索引
	 * @return 分类名称
	 */
	public String getRadioName(int index) {
		
		if(radios != null && index >= 0 && index < radios.getCount()){
			return radios.getSubItem(index).getValue("radioname");
		}else{
			return " ";
		}
	}

	/**
	 * 获取分类ID
	 * @param index 索引
	 * @return 分类ID
	 */
	public String getRadioId(int index) {
		
		if (radios != null && index >= 0 && index < radios.getCount()) {
			return radios.getSubItem(index).getValue("radioid");
		} else {
			return null;
		}
	}
	
	/*
	 * 实现 CacheCallbacks 接口
	 */
	
	@Override
	public String getLocalPath(int typeId, int quality) {
		// The station ID is looked up using the second callback argument as the index. It is
		// joined with a fixed category code and prefix, and getUrl builds the remote URL from the
		// same parts.
		return UrlBuilder.buildImageUrl("107", getRadioId(quality), "s_");
	}


	@Override
	public String getUrl(int typeId, int quality) {
		return UrlBuilder.getImageUrl("107", getRadioId(quality), "s_");
	}
	
	@Override
	public boolean isMemoryReleasable(int typeId, int quality) {
		// Images may always be released from memory and from disk.
		return true;
	}

	@Override
	public boolean isDiskReleasable(int page, int index) {
		return true;
	}
	
	/*
	 * 继承自 BaseListAdapter
	 */

	@Override
	public int getCount() {
		return getPageCount();
	}

	@Override
	public Object getItem(int index) {
		// Each row holds three stations, so no single item is returned; holders read data through
		// the named getters.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RadioGridHolder radioGridHolder = null;
		if (convertView == null) {
			// 新建 View 和 RadioGridHolder
			radioGridHolder = new RadioGridHolder(context, this);
			radioGridHolder.initViews();
			view = radioGridHolder.getRootView();
			view.setTag(radioGridHolder);
		} else {
			radioGridHolder = (RadioGridHolder) convertView.getTag();
		}

		// When this adapter's tab is not current, the view is returned without rebinding and keeps
		// whatever it showed before.
		if (currentType == tabType) {

			radioGridHolder.bind(position);
		}

		return view;
	}

}
