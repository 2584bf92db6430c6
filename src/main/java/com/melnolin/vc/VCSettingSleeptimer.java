/*
 * Sleep-timer settings panel: a switch starts or stops a once-per-second countdown, three radio
 * buttons pick what happens when it reaches zero, and a SeekDialog shows the remaining time as
 * minutes and seconds. init must run first, because it binds the views, installs this object as
 * their listener and restores the saved action and duration from PrefsStore. The countdown runs on
 * a java.util.Timer thread and posts each view update through MainThreadPoster, so
 * remainingSeconds, action and timer are shared between that thread and the UI callbacks. The
 * chosen action index and the starting duration are saved so the next init and the reset after a
 * countdown can reload them.
 */
package com.melnolin.vc;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.custom.component.SeekDialog;
import com.melnolin.custom.component.SeekDialog.OnValueChangeListener;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.FVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.ScreenUtil2;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_PlayCtrl;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置->定时关闭
 *
 */
public class VCSettingSleeptimer extends FVCBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        OnValueChangeListener, ItemClickListener {
    public static final String TAG = VCSettingSleeptimer.class.getSimpleName();

    /**
     * Array position is the action index kept in action and in prefs: 0 pauses playback, 1 posts
     * SlidingMenuHelper's zero message, 2 turns ScreenUtil2 on first and then posts the same
     * message.
     */
    int[] radioIds = {R.id.setting_sleeptimer_radio0, R.id.setting_sleeptimer_radio1, R.id.setting_sleeptimer_radio2};
    CheckBox timerSwitch = null;
    LinearLayout panel = null;
    SeekDialog seekDialog = null;

    /**
     * Countdown in seconds, decremented by the timer thread; 6000 is the fallback when nothing was
     * saved, and it is shown as 100:00.
     */
    int remainingSeconds = 6000;
    Timer timer = null;
    TimerTask timerTask = null;
    /**
     * Index into radioIds of the chosen end action, read by the timer thread when the countdown
     * ends.
     */
    int action = 0;

    public VCSettingSleeptimer(Context context) {
        super(context);
    }

    /**
     * Keeps the buttons mutually exclusive by hand: the checked one's index becomes action and is
     * saved, and the others are unchecked. The early return on an uncheck matters, because
     * unchecking the others calls back here with false.
     */
    private void selectAction(int id, boolean b) {
        if (!b) {
            return;
        }

        for ( int i = 0; i < radioIds.length; i++ ) {
            if ( radioIds[i] != id ) {
                RadioButton radioBtn = (RadioButton) findViewById(radioIds[i]);
                radioBtn.setChecked(false);
            } else {
                action = i;
                PrefsStore.getInstance().putInt("setting_sleeptimer_action", i);
            }
        }
    }

    /**
     * Minutes and zero-padded seconds: 125 gives "2:05" and 6000 gives "100:00"; minutes are not
     * capped at 59.
     */
    final String formatTime() {
        String r = "" + remainingSeconds / 60;
        r += ":";
        if ( remainingSeconds % 60 < 10 ) {
            r += "0";
        }
        r += remainingSeconds % 60;
        return r;
    }

    /**
     * Cancels and drops the timer and does nothing when none is running; the switch and panel are
     * left as they are.
     */
    @Override
    public void stopTimer() {
        if ( timer != null ) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onItemAction(int type, String param0, String param1, AdapterView<?> parent, View clickedView, int position) {
        // The back button posts a UI message aimed at the main panel.
        if ( clickedView.getId() == R.id.setting_sleeptimer_go_back ) {
            SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
        }
    }

    @Override
    public void onEvent(UIEvent event) {
        // Code 8 closes the sliding menu and code 13 opens it again; other codes are ignored.
        switch ( event.code ) {
            case 8:
                LogUtil.error(TAG, "准备进入");
                SlidingMenuHelper.closeMenu();
                break;
            case 13:
                LogUtil.error(TAG, "已经退出");
                SlidingMenuHelper.openMenu();
                break;
        }
    }

    /**
     * Only the minutes part is used: "25:30" gives 1500 seconds and "45" gives 2700; a non-numeric
     * part throws NumberFormatException.
     */
    @Override
    public void setTime(String timeText) {
        int v = remainingSeconds;
        if ( timeText.indexOf(":") > -1 ) {
            v = Integer.parseInt(timeText.substring(0, timeText.indexOf(":")));
        } else {
            v = Integer.parseInt(timeText);
        }
        remainingSeconds = v * 60;
    }

    @Override
    public void startTimer() {
        // The starting duration is saved first so that, once the countdown hits zero, it can be
        // reloaded from the same key for the next run.
        PrefsStore.getInstance().putInt("setting_sleeptimer_time", remainingSeconds);

        // Cancelling any earlier timer keeps a single thread decrementing remainingSeconds.
        if ( timer != null ) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Delay 0 and period 1000 ms, so the first decrement happens at once: a 60-second setting
        // reaches zero about 59 seconds after start.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                remainingSeconds--;
                // The dialog is a view, so its text is set on the main thread rather than on this
                // timer thread.
                MainThreadPoster.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        seekDialog.setValue(formatTime());
                    }
                });

                // At zero the timer stops, the switch is unchecked on the main thread, which
                // through onCheckedChanged shows the panel again, the saved duration is restored
                // with 6000 as fallback, and then the chosen action runs.
                if ( remainingSeconds <= 0 ) {
                    timer.cancel();
                    MainThreadPoster.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            CheckBox timerSwitch = (CheckBox) findViewById(R.id.setting_sleeptimer_switch);
                            timerSwitch.setChecked(false);
                        }
                    });

                    remainingSeconds = PrefsStore.getInstance().getIntOr("setting_sleeptimer_time", 60 * 100);
                    if ( action == 0 ) {
                        Tool_PlayCtrl.getInstance().pause();
                    } else if ( action == 1 ) {
                        SlidingMenuHelper.postMessageZero();
                    } else if ( action == 2 ) {
                        // ScreenUtil2 is enabled only when it reports disabled.
                        if ( !ScreenUtil2.isEnabled(context) ) {
                            ScreenUtil2.setEnabled(context, true);
                        }
                        SlidingMenuHelper.postMessageZero();
                    }
                }
            }
        }, 0, 1000);

    }

    @Override
    public void init() {
        super.init();

        // Skin colors and drawables are applied before any listener is attached.
        applySkin();

        findViewById(R.id.setting_sleeptimer_go_back).setOnClickListener(this);

        timerSwitch = (CheckBox) findViewById(R.id.setting_sleeptimer_switch);
        timerSwitch.setOnCheckedChangeListener(this);

        this.panel = (LinearLayout) findViewById(R.id.setting_sleeptimer_panel);

        ((RadioButton) findViewById(R.id.setting_sleeptimer_radio0)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_sleeptimer_radio1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_sleeptimer_radio2)).setOnCheckedChangeListener(this);

        // Listeners are already attached, so resetting the switch and checking the saved radio go
        // through onCheckedChanged; checking the radio calls selectAction, which saves the same
        // index again.
        CheckBox timerSwitch = (CheckBox) findViewById(R.id.setting_sleeptimer_switch);
        timerSwitch.setChecked(false);

        action = PrefsStore.getInstance().getIntOr("setting_sleeptimer_action", 0);
        // A stored index outside 0..2 checks no radio, but action still keeps that stored value.
        if ( radioIds.length > action && action >= 0 ) {
            ((RadioButton) findViewById(radioIds[action])).setChecked(true);
        }

        // The saved duration wins; the field's current value is only the fallback.
        remainingSeconds = PrefsStore.getInstance().getIntOr("setting_sleeptimer_time", remainingSeconds);

        seekDialog = (SeekDialog) findViewById(R.id.setting_sleeptimer_seekview);
        seekDialog.setOnValueChangeListener(this);
        seekDialog.setValue(formatTime());
    }

    /**
     * Only reapplies the skin; a running timer is not stopped here.
     */
    @Override
    public void release() {
        applySkin();
    }

    public void applySkin() {
        //设置MAIN背景颜色
        setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
        //设置标题栏背景颜色
        findViewById(R.id.setting_sleeptimer_title).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
        findViewById(R.id.setting_sleeptimer_title_lbar).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context,
                "common_title_bg"));
        findViewById(R.id.setting_sleeptimer_go_back)
                .setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
        findViewById(R.id.setting_sleeptimer_splitline).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context,
                "common_splitline"));

        findViewById(R.id.setting_sleeptimer_menu_bar).setBackgroundColor(SkinResources.getColor(context,
                "rec_common_utilbar_bg_color"));

        //设置定时关闭音乐
        findViewById(R.id.setting_sleeptimer_switch).setBackgroundDrawable(SkinResources.getSkinDrawable(context,
                "selector_setting_switchbutton", true));
        //设置定时器时间提示文本颜色
        ((TextView) findViewById(R.id.setting_sleeptimer_seektext)).setTextColor(SkinResources.getColor(context,
                "common_lightblue_text_color"));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean b) {
        // The switch state is saved under its own key; any other button reaching here is one of
        // the action radios.
        if ( button.getId() == R.id.setting_sleeptimer_switch ) {
            PrefsStore.getInstance().putBoolean("setting_sleeptimer", b);
            if ( b ) {
                // A duration of zero or less leaves the switch on without starting a countdown.
                if ( remainingSeconds > 0 ) {
                    startTimer();
                }
                // The settings panel is hidden while the timer runs and shown again when it is
                // turned off.
                this.panel.setVisibility(View.INVISIBLE);
                this.panel.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fab_not_in));
            } else {
                if ( timer != null ) {
                    timer.cancel();
                    timer = null;
                }
                this.panel.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fab_in));
                this.panel.setVisibility(View.VISIBLE);
            }
        } else {
            selectAction(button.getId(), b);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are handed to Tool_MonkeyClick together with this object as its ItemClickListener
        // rather than handled here.
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }
}
