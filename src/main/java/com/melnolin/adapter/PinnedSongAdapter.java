/*
 * Drives a PinnedListView of songs. Its header row, and the pinned copy of it at the top, hold
 * play-all and batch-edit buttons, while each song row is a HolderGedanDetailSong that can expand.
 * Expansion state lives in the selected array, which refreshSelection sizes and getItemView reads,
 * and selectedPosition names the open row for getExpandedPosition. Button clicks reach onClick,
 * which hands them to Tool_MonkeyClick with this adapter as the ItemClickListener; onItemAction
 * either starts playback of the list or posts a message to open the common edit screen with it.
 * reset clears the data and selection state.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnolin.R;
import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.xlistview.PinnedBaseAdapter;
import com.melnolin.framework.ui.xlistview.PinnedListView;
import com.melnolin.holder.HolderGedanDetailSong;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;

public class PinnedSongAdapter extends PinnedBaseAdapter implements
		View.OnClickListener, ItemClickListener {

	boolean[] selected;
	DmFileList dataSource = null;
	int selectedPosition = -1;
	boolean allSelected = false;
	/**
	 * Set by the constructor and returned by getType; nothing else in this class reads it.
	 */
	int type = -1;

	public PinnedSongAdapter(Context context, PinnedListView list, int Type,
			DmFileList Data) {
		super(context, list);
		this.type = Type;
		this.dataSource = Data;
	}

	public int getType() {
		return this.type;
	}

	// =============================================
	// * for PinnedListView
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {

		HolderGedanDetailSong holder = null;
		if (convertView == null) {
			holder = new HolderGedanDetailSong(getContext(),
					PinnedSongAdapter.this);
			holder.createView();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (HolderGedanDetailSong) convertView.getTag();
		}
		holder.bind(position);
		// selected must already be sized by refreshSelection. Here a recycled row takes the
		// expanded state of its new position.
		setExpanded(selected[position], convertView);

		return convertView;
	}

	@Override
	public View getHeaderView(View convertView) {
		// The bar is set up only when the view is first inflated: both buttons get this adapter as
		// click listener and skin drawables for their backgrounds and icons. A recycled header is
		// returned as it is. getPinnedView builds the same bar the same way.
		if (convertView == null) {
			convertView = View
					.inflate(getContext(), R.layout.utilbar_song, null);
			convertView.findViewById(R.id.ll_rec_gedan_allplay)
					.setOnClickListener(this);
			convertView.findViewById(R.id.ll_rec_gedan_batch)
					.setOnClickListener(this);

			convertView
					.findViewById(R.id.ll_rec_gedan_allplay)
					.setBackgroundDrawable(
							SkinResources.getDrawableFromSkin(getContext(),
									"selector_common_utilbar"));
			convertView.findViewById(R.id.ll_rec_gedan_batch)
					.setBackgroundDrawable(
							SkinResources.getDrawableFromSkin(getContext(),
									"selector_common_utilbar"));
			convertView.findViewById(R.id.iv_rec_gedan_allplay)
					.setBackgroundDrawable(
							SkinResources.getDrawableFromSkin(getContext(),
									"common_button_playall"));
			convertView.findViewById(R.id.iv_rec_gedan_batch)
					.setBackgroundDrawable(
							SkinResources.getDrawableFromSkin(getContext(),
									"common_button_batdeal"));
		}

		return convertView;
	}

	public String getVisibleView(int position) {
		// A single space stands in for the song name when there is no data or the position is
		// outside 0..count-1.
		String text = (dataSource != null && (position >= 0 && position < dataSource
				.getCount())) ? dataSource.getSubItem(position).getValue(
				"songname") : " ";
		return text;
	}

	@Override
	public void onItemAction(int id, String lastKeyWord, String folderName,
			AdapterView<?> parent, View view, int position) {
		// Play all checks only the first song. Unless its status is "1", a toast is shown and the
		// song is logged; otherwise the whole list goes to Tool_PlayCtrl, starting at index 0.
		if (view.getId() == R.id.ll_rec_gedan_allplay) {
			LogUtil.error("AdapterRecGedanDetail", "单击了<播放全部>");

			if (dataSource != null) {
				DbTable song = dataSource.getSubItem(0);
				if (song != null) {
					if (!"1".equals(song.getValue("status"))) {
						Tool_Dialog.getInstance().showToast("无版权");
						Tool_Log.getInstance().logSongShare(song);
					} else {
						Tool_PlayCtrl.getInstance()
								.setPlayList(dataSource.getSubItems(), 0);
					}
				}
			}
			return;
		} else if (view.getId() == R.id.ll_rec_gedan_batch) {
			LogUtil.error("AdapterRecGedanDetail", "单击了<编辑>" + ":::::"
					+ dataSource);

			// Batch edit posts a UI message naming R.id.VCCommonEdit and R.id.id_main_panel, with
			// the current list attached.
			SlidingMenuHelper.postUiMessage(1, R.id.VCCommonEdit, null, null,
					dataSource, R.id.id_main_panel);
		}

	}

	@Override
	public View getPinnedView(View convertView) {

		if (convertView == null) {
			convertView = View
					.inflate(getContext(), R.layout.utilbar_song, null);
			convertView.findViewById(R.id.ll_rec_gedan_allplay)
					.setOnClickListener(this);
			convertView.findViewById(R.id.ll_rec_gedan_batch)
					.setOnClickListener(this);

			convertView
					.findViewById(R.id.ll_rec_gedan_allplay)
					.setBackgroundDrawable(
							SkinResources.getDrawableFromSkin(getContext(),
									"selector_common_utilbar"));
			convertView.findViewById(R.id.ll_rec_gedan_batch)
					.setBackgroundDrawable(
							SkinResources.getDrawableFromSkin(getContext(),
									"selector_common_utilbar"));
			convertView.findViewById(R.id.iv_rec_gedan_allplay)
					.setBackgroundDrawable(
							SkinResources.getDrawableFromSkin(getContext(),
									"common_button_playall"));
			convertView.findViewById(R.id.iv_rec_gedan_batch)
					.setBackgroundDrawable(
							SkinResources.getDrawableFromSkin(getContext(),
									"common_button_batdeal"));
		}

		return convertView;
	}

	public String getSingerName(int position) {
		return (dataSource != null && (position >= 0 && position < dataSource
				.getCount())) ? dataSource.getSubItem(position).getValue(
				"singername") : " ";
	}

	public void refreshSelection() {
		if (dataSource != null && dataSource.getCount() > 0) {
			selected = null;
			// Replaces selected with an all-false array of the current count and re-marks the open
			// row; for example, count 3 and selectedPosition 0 give [true, false, false]. With no
			// open row, allSelected is reset. Null or empty data keeps the old array.
			selected = new boolean[dataSource.getCount()];
			if (selectedPosition >= 0) {
				selected[selectedPosition] = true;
			} else {
				allSelected = false;
			}
		}

	}

	// =============================================
	// * for PinnedBaseAdapter
	@Override
	public int getItemCount() {
		return (dataSource != null ? dataSource.getCount() : 0);
	}

	@Override
	public Object getItemAt(int groupPos) {
		return (dataSource != null ? dataSource.getSubItem(groupPos) : null);
	}

	@Override
	public boolean hasHeader() {
		// Always true, so the list shows the utility bar from getHeaderView above the songs.
		return true;
	}

	@Override
	public void onItemExpanded(View view, int position) {
		if (view != null) {
			HolderGedanDetailSong holder = (HolderGedanDetailSong) view
					.getTag();
			// An opened row queries the song's like status through its holder before its position
			// is stored as the open one.
			holder.queryLikeStatus();
		}
		selectedPosition = position;
		selected[position] = true;
	}

	@Override
	public int getExpandedPosition() {
		return selectedPosition;
	}

	@Override
	public void onItemCollapsed(View view, int position) {
		if (view != null) {
			HolderGedanDetailSong holder = (HolderGedanDetailSong) view
					.getTag();
			holder.showNormalState();
		}
		// Collapsing leaves no open row, so getExpandedPosition returns -1 until another row
		// opens.
		selectedPosition = -1;
		selected[position] = false;
	}

	public void setAllSelected(boolean sall) {
		allSelected = sall;
	}

	public boolean isAllSelected() {
		return allSelected;
	}

	public void reset() {
		if (dataSource != null) {
			dataSource = null;
		}
		selected = null;
		selectedPosition = -1;
		allSelected = false;
	}

	@Override
	public void onClick(View v) {
		// Only the clicked view and this adapter carry information here; the other arguments are 0
		// or null.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, 0, this);
	}

}
