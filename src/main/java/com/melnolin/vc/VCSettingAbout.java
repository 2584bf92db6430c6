/*
 * An About page with a back button and a version label. init applies the skin and wires the back
 * button; its click passes through Tool_MonkeyClick to onItemAction, which posts a message to the
 * main panel. Each event with code 8 rewrites the version label from ScreenUtil2.getVersionName.
 */
package com.melnolin.vc;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.ScreenUtil2;
import com.melnolin.tool.SlidingMenuHelper;

/**
 * 关于
 */
public class VCSettingAbout extends LVCBase implements View.OnClickListener, ItemClickListener {
	public static final String TAG = VCSettingAbout.class.getSimpleName();

	public VCSettingAbout(Context c) {
		super(c);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Looks up every color and drawable by name in SkinResources; init calls it after super.init,
	 * and release calls it again.
	 */
	public void applySkin() {
		// 1.背景
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		// 2.title
		findViewById(R.id.vsaListTitle).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.vsaTitleBg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.vsaClose).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.vsaSplit).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
	}

	@Override
	public void onItemAction(int row, String vt, String vi, AdapterView<?> parent, View v, int position) {
		if (v.getId() == R.id.vsaClose) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		}
	}

	/*
	 * 注入事件处理流程
	 */
	@Override
	public void onEvent(UIEvent event) {
		// Only event.code is checked, not event.type, so any event that carries code 8 refreshes
		// the label.
		switch (event.code) {
		case 8:
			LogUtil.debug(TAG, "VC\u51c6\u5907\u8fdb\u5165");
			((TextView) findViewById(R.id.vsaVersion)).setText("Android\u7248V"
					+ ScreenUtil2.getVersionName(context));
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		applySkin();
		//set event listener
		findViewById(R.id.vsaClose).setOnClickListener(this);
	}

	@Override
	public void release() {
		applySkin();
	}

	@Override
	public void onClick(View view) {
		// Passes a null vt and position -1; onItemAction recognizes the back button by its view
		// id.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
}
