/*
 * Skin selection screen. On entry it fills a RadioGroup with one button per default skin from
 * SkinManager; each button shows the skin colour, with a frame drawn over it while checked, and a
 * preview shows the stored or tapped skin. Button ids are baseId plus the list index, which is how
 * onCheckedChanged maps a checked button back to its skin. skinId holds the current choice.
 * Confirming stores it under SKIN_ID, loads and applies it in the background, then asks the view
 * registry to release all views. Leaving the screen empties the group, so the next entry builds it
 * again.
 */
package com.melnolin.vc;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnolin.R;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.framework.ui.ViewRegistry;
import com.melnolin.skin.SkinManager;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.DrawableUtil;
import com.melnolin.tool.SlidingMenuHelper;

import java.util.List;

/**
 * 换肤界面
 */
public class VCSettingSkin extends LVCBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ItemClickListener
{
	public static final String TAG = VCSettingSkin.class.getSimpleName();

	/**
	 * selectedButton is the button currently shown enlarged; skinGroup holds only the generated
	 * buttons.
	 */
	RadioGroup skinGroup;
	CompoundButton selectedButton;
	/**
	 * Pixel edge of an unselected button, converted from 60dp in init; a checked button gets 20
	 * extra pixels.
	 */
	int buttonSize = 0;

	List<SkinManager.DefaultSkinInfo> skins = null;

	FrameLayout previewLayout = null;
	ImageView previewImage = null;

	/**
	 * Offset added to each list index to form button ids: index 2 becomes id 628885, and
	 * subtracting 628883 gives the index back.
	 */
	int baseId = 628883;
	/**
	 * Id of the chosen skin, seeded from SKIN_ID (default 0) in init and updated on each check.
	 */
	int skinId = 0;

	public VCSettingSkin(Context context)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Creates one button per skin, then checks the one whose id matches SKIN_ID. Each button's
	 * default state shows the plain colour, and its checked state layers skin_selected_frame over
	 * that colour. onEvent empties the group on leaving, so each entry starts with no buttons.
	 */
	private void populateSkins()
	{
		if (skins != null && skins.size() > 0)
		{
			for (int i = 0; i < skins.size(); i++)
			{
				SkinManager.DefaultSkinInfo skin = skins.get(i);
				RadioButton rb = (RadioButton) View.inflate(context, R.layout.list_setting_skin_item, null);
				rb.setId(baseId + i);
				rb.setOnCheckedChangeListener(VCSettingSkin.this);
				rb.setLayoutParams(new RadioGroup.LayoutParams(buttonSize, buttonSize, 1));
				ColorDrawable cd = new ColorDrawable(skin.getColor());
				Drawable[] layers = new Drawable[2];
				layers[0] = cd;
				layers[1] = context.getResources().getDrawable(R.drawable.skin_selected_frame);
				LayerDrawable ld = new LayerDrawable(layers);
				StateListDrawable stld = new StateListDrawable();
				stld.addState(new int[]{ android.R.attr.state_checked }, ld);
				stld.addState(new int[0], cd);
				rb.setBackgroundDrawable(stld);
				skinGroup.addView(rb);
			}

			// selectedButton is assigned before setChecked, so the callback that setChecked fires
			// sees it as the checked button and only enlarges it.
			int selected = findSelectedIndex();
			selectedButton = (RadioButton) skinGroup.getChildAt(selected);
			SkinManager.DefaultSkinInfo sd = skins.get(selected);
			skinId = sd.getId();
			previewLayout.setBackgroundColor(sd.getColor());
			previewImage.setBackgroundDrawable(SkinManager.getInstance().getPreviewDrawable(sd.getId()));
			selectedButton.setChecked(true);
		}
	}

	/**
	 * skinId is read inside doInBackground, after the wait dialog is up. releaseAll runs on the UI
	 * thread and only when the bus has a registry.
	 */
	public void applySelectedSkin()
	{
		new AsyncTask<String, Void, Boolean>(){
			@Override
			protected void onPreExecute()
			{
				Tool_Dialog.getInstance().showWaitDialog("\u8bf7\u7a0d\u540e");
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... params)
			{
				SkinManager.getInstance().loadSkin(skinId);
				SkinManager.getInstance().applySkin(skinId);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				ViewRegistry viewRegistry=UIEventBus.getInstance().getRegistry();
				if(viewRegistry!=null){
					viewRegistry.releaseAll();
				}
				Tool_Dialog.getInstance().dismissWaitDialog();
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void onItemAction(int gid, String sid, String action, AdapterView<?> parent, View itemView, int position)
	{
		switch (itemView.getId())
		{
			case R.id.vc_setting_skin_back:
				// Back posts a type-2 message with no target panel to the main panel.
				SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
				break;
			case R.id.vc_setting_skin_sure:
				// The choice is saved before the task starts, so findSelectedIndex selects it on
				// the next entry.
				PrefsStore.getInstance().putInt("SKIN_ID", skinId);
				applySelectedSkin();
				break;
		}
	}

	/**
	 * Unlike VCSettingMain, this method does not check the event type, only the code. Code 9
	 * builds the buttons and closes the menu; code 13 reopens the menu, clears the check with -1
	 * and removes every button.
	 */
	@Override
	public void onEvent(UIEvent event)
	{
		switch (event.code)
		{
			// entered
			case 9:
				populateSkins();
				SlidingMenuHelper.closeMenu();
				break;

			// left
			case 13:
				SlidingMenuHelper.openMenu();
				skinGroup.check(-1);
				skinGroup.removeAllViews();
				break;
		}
	}

	/**
	 * Linear search for the first skin whose id equals SKIN_ID (default 0). Returns -1 when no
	 * skin matches or when the list has not been loaded.
	 */
	public int findSelectedIndex()
	{
		if (skins != null)
		{
			int currentSkinId = PrefsStore.getInstance().getIntOr("SKIN_ID", 0);
			for (int i = 0; i < skins.size(); i++)
			{
				if (skins.get(i).getId() == currentSkinId)
				{
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Caches the group and preview views, converts 60dp to buttonSize and fetches the skin list;
	 * populateSkins relies on all of these, so init must come before the entry event.
	 */
	@Override
	public void init()
	{
		super.init();
		applyTheme();

		skinGroup = (RadioGroup) findViewById(R.id.vc_setting_skin_list);
		previewLayout = (FrameLayout)findViewById(R.id.vc_setting_skin_preview_layout);
		previewImage = (ImageView)findViewById(R.id.vc_setting_skin_preview_image);
		findViewById(R.id.vc_setting_skin_back).setOnClickListener(this);
		findViewById(R.id.vc_setting_skin_sure).setOnClickListener(this);
		buttonSize = DrawableUtil.dpToPx(context, 60.0F);
		skins = SkinManager.getInstance().getDefaultSkins();
		skinId = PrefsStore.getInstance().getIntOr("SKIN_ID", 0);
	}

	@Override
	public void release()
	{
		applyTheme();
	}

	/**
	 * Repaints the title bar, back and confirm buttons and split lines from the current skin;
	 * release calls it again.
	 */
	public void applyTheme()
	{
		this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.vc_mymusic_local_title_bar).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.common_title_layout).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.vc_setting_skin_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.vc_setting_skin_layout1).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.vc_setting_skin_layout2).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.vc_setting_skin_sure).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "setting_skin_sure"));
	}

	/**
	 * Handles only the checking side, because the group's next check does the swap. The new button
	 * grows to buttonSize + 20 and the previous one shrinks back. Then id minus baseId gives the
	 * list index, for example 628884 gives 1, which sets skinId and the preview.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(isChecked)
		{
			buttonView.setLayoutParams(new RadioGroup.LayoutParams(buttonSize + 20, buttonSize + 20, 1));
			if(selectedButton != null && selectedButton != buttonView)
			{
				selectedButton.setLayoutParams(new RadioGroup.LayoutParams(buttonSize, buttonSize, 1));
				selectedButton = buttonView;
			}

			int id = buttonView.getId() - baseId;
			SkinManager.DefaultSkinInfo ski = skins.get(id);
			skinId = ski.getId();
			previewLayout.setBackgroundColor(ski.getColor());
			previewImage.setBackgroundDrawable(SkinManager.getInstance().getPreviewDrawable(ski.getId()));
		}
	}

	/**
	 * Passes the clicked view to Tool_MonkeyClick with this object as the ItemClickListener;
	 * onItemAction then switches on the back and confirm ids.
	 */
	@Override
	public void onClick(View v)
	{
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
}
