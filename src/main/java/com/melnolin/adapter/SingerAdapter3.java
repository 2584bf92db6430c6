/*
 * Lists recommended singers from a DmFileList, drawn with SingerHolder rows. Each row is bound
 * with this adapter, which supplies the name, ID, reason and avatar loading. The adapter also
 * serves as the avatar cache callbacks, deriving the cache path and URL from a singer ID. After
 * clear, the lookups return their fallbacks and the count is zero.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.CacheCallbacks;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.SingerHolder;
import com.melnolin.tool.UrlBuilder;

/**
 * 首席推荐第二个界面listview adapter
 * 
 */
public class SingerAdapter3 extends BaseListAdapter implements CacheCallbacks  {
	DmFileList singers = null;
	
	public SingerAdapter3(Context context, DmFileList songs) {
		super(context);
		
		this.singers = songs;
	}
	
	/*
	 * 自定义函数 
	 */
	
	/**
	 * 获取歌手名称
	 * @param index 索引
	 * @return 歌手名称
	 */
	public String getSingerName(int index) {
		if (singers != null && index >= 0 && index < singers.getCount()) {
			// A single space comes back for an invalid index, while getSingerId returns null
			// instead.
			return singers.getSubItem(index).getValue("singername");
		} else {
			return " ";
		}
	}
	
	/**
	 * 获取歌手ID
	 * @param index 索引
	 * @return 歌手ID
	 */
	public String getSingerId(int index) {
		if (singers != null && index >= 0 && index < singers.getCount()) {
			return singers.getSubItem(index).getValue("singerid");
		} else {
			return null;
		}
	}

	/**
	 * 首席推荐理由
	 * @param index 序号
	 * @return 首席推荐理由
	 */
	public String getReason(int index){
		// Starts from a fixed placeholder text, kept when the index is out of range or the model
		// is gone. The reason is read through getSong, while the name and ID use getSubItem.
		String reason = "\u6682\u65e0";
		if(singers != null && index >= 0 && index < singers.getCount()){
			reason = singers.getSong(index).getValue("reason");
		}
		
		return reason;
	}
	
	/**
	 * 清理
	 */
	public void clear(){
		if(singers != null){
			singers = null;
		}
	}

	/**
	 * 加载头像
	 * @param index 索引
	 * @param imageView 图片控件
	 * @param quality 质量
	 */
	public void loadImage(int index, BCacheImageView imageView, int quality){
        if(singers != null && index >= 0 && index < singers.getCount()){
        	// Passes a fixed cache type code with the index and quality, and this adapter as the
        	// callbacks object.
        	imageView.loadImage(24624, index,	quality, true, false, this);
        }
	}
	
	@Override
	public String getLocalPath(int index, int quality) {
		// The singer ID is looked up using the second argument as the index. getUrl builds the
		// remote address from the same parts.
		return UrlBuilder.buildImageUrl("102", getSingerId(quality), "s_");
	}


	@Override
	public String getUrl(int index, int quality) {
		return UrlBuilder.getImageUrl("102", getSingerId(quality), "s_");
	}
	
	@Override
	public boolean isMemoryReleasable(int index, int quality) {
		return true;
	}

	@Override
	public boolean isDiskReleasable(int index , int quality) {
		return true;
	}

	@Override
	public int getCount() {
		return singers == null ? 0 : singers.getCount();
	}

	@Override
	public Object getItem(int index) {
		return singers == null ? null : singers.getSubItem(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SingerHolder layoutItemHolder = null;
		if (convertView == null) {
			// SingerHolder is built without the adapter, which is handed over in bind on every
			// call instead.
			layoutItemHolder = new SingerHolder(context);
			layoutItemHolder.initViews();
			view = layoutItemHolder.getView();
			view.setTag(layoutItemHolder);
		} else {
			layoutItemHolder = (SingerHolder) convertView.getTag();
		}
		layoutItemHolder.bind(position, this);
		return view;
	}
}
