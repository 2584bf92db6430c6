/*
 * A list page whose constructor takes its page size from the ps_request_size dimension and styles
 * the list with a 2-pixel split-line divider and no fading edge. Clicks pass through
 * Tool_MonkeyClick into onItemAction: the close button posts a message to the main panel, and a
 * row click is only logged. The data and UI event callbacks do nothing.
 */
package com.melnolin.vc;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melnolin.R;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.tool.SlidingMenuHelper;

public class VCSearchSong extends LVVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {
	public static final String TAG = VCSearchSong.class.getSimpleName();

	DbTable selectedItem = null;

	public VCSearchSong(Context c) {
		super(c);
		// getDimension returns a float in pixels, which is truncated here to an int.
		pageSize = (int) getResources().getDimension(R.dimen.ps_request_size);
		setCacheColorHint(0);
		setDivider(context.getResources().getDrawable(R.drawable.common_splitline));
		setDividerHeight(2);
		setFadingEdgeLength(0);
	}

	@Override
	public void onDataChanged(int tid, int requestCode, int errorCode) {
	}

	@Override
	public void onItemAction(int row, String vt, String vi, AdapterView<?> parent, View v, int position) {
		if (v.getId() == R.id.ssClose) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		} else if (vt != null && "item".equals(vt)) {
			LogUtil.error(TAG, "\u4f60\u5355\u51fb\u4e86<item>");
		}
	}

	@Override
	public void onEvent(UIEvent event) {
	}

	@Override
	public void init() {
		super.init();
		setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The "item" tag is what onItemAction checks to recognize a row click.
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, null, view, position, this);

	}
}
