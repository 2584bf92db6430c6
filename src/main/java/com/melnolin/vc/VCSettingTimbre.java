/*
 * Timbre settings panel: four radio buttons choose a timbre index that is saved in PrefsStore
 * under "setting_timbre". init binds the back button and the radio listeners and then checks the
 * saved choice. Each later check goes through selectTimbre, which keeps the buttons mutually
 * exclusive by hand instead of relying on a group.
 */
package com.melnolin.vc;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.melnolin.R;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;

/**
 * 设置--音色
 */
public class VCSettingTimbre extends LVCBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ItemClickListener {
    public static final String TAG = VCSettingTimbre.class.getSimpleName();

    /**
     * Array position is the stored timbre index, 0 to 3.
     */
    int[] radioIds = { R.id.setting_timbre_radio0, R.id.setting_timbre_radio1, R.id.setting_timbre_radio2,
            R.id.setting_timbre_radio3 };

    /**
     * Children are stacked vertically.
     */
    public VCSettingTimbre(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Unchecks every other button and saves the checked one's index; an uncheck returns at once,
     * so the unchecks made here call back without doing anything further.
     */
    private void selectTimbre(int timbreId, boolean b) {
        if (!b) {
            return;
        }
        for (int i = 0; i < radioIds.length; i++) {
            if (radioIds[i] != timbreId) {
                RadioButton radioBtn = (RadioButton) findViewById(radioIds[i]);
                radioBtn.setChecked(false);
            } else {
                PrefsStore.getInstance().putInt("setting_timbre", i);
            }
        }
    }

    /**
     * This panel ignores every UI event.
     */
    @Override
    public void onEvent(UIEvent event) {
    }

    @Override
    public void init() {
        super.init();
        applySkin();

        findViewById(R.id.setting_timbre_go_back).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.setting_timbre_radio0)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_timbre_radio1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_timbre_radio2)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_timbre_radio3)).setOnCheckedChangeListener(this);

        // 0 is the default; a stored value outside 0..3 is ignored and leaves no button checked.
        // Listeners are attached before this, so checking the saved button calls selectTimbre and
        // saves the same index again.
        int timbre = PrefsStore.getInstance().getIntOr("setting_timbre", 0);
        if (radioIds.length > timbre && timbre >= 0) {
            ((RadioButton) findViewById(radioIds[timbre])).setChecked(true);
        }
    }

    /**
     * Only reapplies the skin colors and drawables.
     */
    @Override
    public void release() {
        applySkin();
    }

    public void applySkin() {
        //设置MAIN背景颜色
        setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));

        //设置标题栏背景颜色
        findViewById(R.id.setting_timbre_title).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
        findViewById(R.id.setting_timbre_title_lbar).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
        findViewById(R.id.setting_timbre_go_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
        findViewById(R.id.setting_timbre_splitline).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));

        findViewById(R.id.setting_timbre_menu_bar).setBackgroundColor(SkinResources.getColor(context, "rec_common_utilbar_bg_color"));
    }

    @Override
    public void onItemAction(int param, String param0, String param1, AdapterView<?> parent,
                             View clickedView, int position) {
        // The back button posts a UI message aimed at the main panel.
        if ( clickedView.getId() == R.id.setting_timbre_go_back ) {
            SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
        }
    }

    /**
     * All four radios route here, both when checked and when unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean b) {
        selectTimbre(button.getId(), b);
    }

    @Override
    public void onClick(View view) {
        // Clicks go to Tool_MonkeyClick with this object as its ItemClickListener.
        Tool_MonkeyClick.getInstance().onClick(0, null,null, null, view, -1, this);
    }
}
