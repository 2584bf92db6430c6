/*
 * Lists ranking charts, each with a title, a description and a small image, from a DmSongDetail
 * model. Rows are ImageTextHolder instances that read back through this adapter. The adapter also
 * supplies the image cache callbacks, turning a chart ID into a cache path and a download URL.
 * After clear drops the model, every lookup falls back to its default and the count becomes zero.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmSongDetail;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.CacheCallbacks;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.ImageTextHolder;
import com.melnolin.tool.UrlBuilder;

/**
 * 标题+描述小图列表适配器
 * 
 */
public class RankAdapter extends BaseListAdapter implements CacheCallbacks {
	private DmSongDetail rankList = null;

	public RankAdapter(Context context, DmSongDetail songs) {
		super(context);
		
		this.rankList = songs;
	}

	/*
	 * 自定义函数 
	 */
	
	/**
	 * 获取榜单名称
	 * @param index 索引
	 * @return 榜单名称
	 */
	public String getRankName(int index) {
		// A single space comes back for an invalid index, while getRankId returns null instead.
		if (rankList != null && index >= 0 && index < rankList.getCount()) {
			return rankList.getSong(index).getValue("rankname");
		} else {
			return " ";
		}
	}
	
	/**
	 * 获取描述
	 * @param index 索引
	 * @return 描述
	 */
	public String getDescription(int index) {
		if (rankList != null && index >= 0 && index < rankList.getCount()) {
			return rankList.getSong(index).getValue("description");
		} else {
			return " ";
		}
	}

	/**
	 * 获取榜单ID
	 * @param index 索引
	 * @return 榜单ID
	 */
	public String getRankId(int index) {
		if (rankList != null && index >= 0 && index < rankList.getCount()) {
			return rankList.getSong(index).getValue("rankid");
		} else {
			return null;
		}
	}
	
	/**
	 * 清理
	 */
	public void clear(){
		rankList = null;
	}

	/**
	 * 加载图片
	 * @param index 索引
	 * @param imageView 图片控件
	 * @param quality 质量
	 */
	public void loadImage(int index, BCacheImageView imageView, int quality){
        if(rankList != null && index >= 0 && index < rankList.getCount()){
        	// Passes a fixed cache type code together with the chart index and quality, and this
        	// adapter as the callbacks object. An invalid index loads nothing.
        	imageView.loadImage(24688, index,	quality, true, false, this);
        }
	}
	
	/*
	 * 实现 CacheCallbacks 接口
	 */
	
	@Override
	public String getLocalPath(int index, int quality) {
		// The chart ID is looked up using the second argument as the index, then joined with a
		// fixed category code and prefix. getUrl below does the same for the remote address.
		return UrlBuilder.buildImageUrl("106", getRankId(quality), "s_");
	}


	@Override
	public String getUrl(int index, int quality) {
		return UrlBuilder.getImageUrl("106", getRankId(quality), "s_");
	}
	
	@Override
	public boolean isMemoryReleasable(int index, int quality) {
		// Images may always be released from memory and from disk.
		return true;
	}

	@Override
	public boolean isDiskReleasable(int account, int index) {
		return true;
	}

	@Override
	public int getCount() {
		return rankList == null ? 0 : rankList.getCount();
	}

	@Override
	public Object getItem(int index) {
		return rankList == null ? null : rankList.getSong(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ImageTextHolder layoutItemHolder = null;
		if (convertView == null) {
			layoutItemHolder = new ImageTextHolder(context, this);
			layoutItemHolder.initViews();
			view = layoutItemHolder.getRootView();
			view.setTag(layoutItemHolder);
		} else {
			layoutItemHolder = (ImageTextHolder) convertView.getTag();
		}
		// Binding on every call refreshes recycled rows for their new position.
		layoutItemHolder.bind(position);
		return view;
	}
}
