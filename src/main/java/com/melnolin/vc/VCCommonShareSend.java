/*
 * Shows a compose screen that shares the current song to one of three targets chosen by shareType,
 * and keeps the text within a weighted word limit. onEvent code 8 reads shareType from the event
 * and the song DbTable from DeviceParams. It then fills the song views and a default message and
 * loads the cover under session VCConfig.msgCodeH, while code 13 resets shareType and recycles
 * that session's images. The TextWatcher trims input to maxLength words using calcTextLength and
 * refreshes the remaining-count label after each edit. The send button posts the text, a song link
 * built from songid and an album image URL through the service matching shareType, then navigates
 * back on success.
 */
package com.melnolin.vc;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.framework.core.ImageAsyncLoader;
import com.melnolin.framework.core.ImageCache;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.library.weibo.qzone.io.QzoneAddShareHandler;
import com.melnolin.library.weibo.qzone.io.service.QzoneAPIService;
import com.melnolin.library.weibo.sina.io.SinaUpdateStatusHandler;
import com.melnolin.library.weibo.sina.io.model.SinaStatus;
import com.melnolin.library.weibo.sina.io.service.SinaAPIService;
import com.melnolin.library.weibo.tqq.io.TweiboAddStatusHandler;
import com.melnolin.library.weibo.tqq.service.TweiboAPIService;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.UrlBuilder;
import com.melnolin.vc.config.VCConfig;

public class VCCommonShareSend
        extends LVCBase
        implements View.OnClickListener, ItemClickListener {
    public static final String TAG = VCCommonShareSend.class.getSimpleName();
    /**
     * Selects the share target: 0, 1 and 2 pick the three service branches in onItemAction and the
     * three titles in onEvent; -1, set on exit, matches no branch, so the send button then does
     * nothing.
     */
    int shareType = -1;
    /**
     * Limit in weighted words as counted by calcTextLength, not in chars; 140 ASCII chars count as
     * only 70 words.
     */
    int maxLength = 140;
    TextView titleView = null;
    EditText editText = null;
    TextView wordCountView = null;

    /**
     * Song row read from DeviceParams under jumpretainparas on entry; its songid, albumid,
     * songname and singername values feed the views, the default text and every share request.
     */
    DbTable songInfo = null;
    TextView songNameView = null;
    TextView singerNameView = null;
    ImageView coverView = null;

    public VCCommonShareSend(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 计字数规则：ASCII字符（1~126）每2个为一个字，其他字符每个为一个字，结果四舍五入
     */
    private long calcTextLength(CharSequence c) {
        // Each char from 1 to 126 adds half a word and any other char (0, 127 and up) adds a whole
        // one; for "ab中" that is 0.5 + 0.5 + 1 = 2.0, so 2.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        // Math.round rounds halves up, so a single ASCII char (0.5) counts as 1 and three of them
        // (1.5) count as 2.
        long d = Math.round(len);
        return d;
    }

    final void updateRemainCount() {
        if (this.wordCountView != null) {
            // Shows maxLength minus the weighted length, e.g. 140 - 20 = 120.
            wordCountView.setText("还可以输入" + (maxLength - getInputLength()) + "字");
        }
    }

    /**
     * Reads editText without a null check; its only caller path is the watcher, which has already
     * checked editText.
     */
    private long getInputLength() {
        return calcTextLength(editText.getText().toString());
    }

    /**
     * Attached to editText in init; enforces maxLength after every edit, including programmatic
     * setText calls.
     */
    TextWatcher textWatcher = new TextWatcher() {
        // Cursor positions captured before trimming, so the cursor can be put back shifted left by
        // the number of chars removed.
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void afterTextChanged(Editable edt) {
            if (editText != null) {
                // The cursor is recorded, then the watcher is detached so the deletions below
                // don't fire afterTextChanged again from inside itself; it is re-attached after
                // the cursor is restored.
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
				/* 记录光标 */
                editText.removeTextChangedListener(textWatcher);
				/* 去掉监听 */

                while (calcTextLength(edt.toString()) > maxLength) { // 当输入字符个数超过限制的大小时，进行截断操作
                    // While over the limit, removes the char just before the cursor, one per pass;
                    // e.g. at exactly 140 words, typing one more CJK char gives 141 and one pass
                    // deletes it. A long paste is cut backwards from the cursor until it fits.
                    edt.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                    // The toast is shown once for each removed char.
                    Tool_Dialog.getInstance().showToast("字数超出限制");
                }
                // Puts the cursor at the shifted position; after this the listener is re-attached
                // and the remaining-count label refreshed.
                editText.setSelection(selectionStart);
				/* 设置光标 */
                editText.addTextChangedListener(textWatcher);
				/* 加监听 */
                updateRemainCount();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Hides the soft keyboard using the edit field's window token; called on event 12.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Looks up each skinned view by id and sets its color or drawable from SkinResources; both
     * init and release call it.
     */
    public void applySkin() {
        this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
        this.findViewById(R.id.vc_sharesend_title_bar).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
        this.findViewById(R.id.common_title_textview).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
        this.findViewById(R.id.common_title_back_btn).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
        this.findViewById(R.id.vc_sharesend_splitline).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
        this.findViewById(R.id.vc_commonshare_btn_sendButton).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_button"));
        this.findViewById(R.id.vc_commonshare_tv_smallalbum).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_default_song"));

    }

    @Override
    public void onClick(View view) {
        // Clicks on the back and send buttons registered in init are handed to Tool_MonkeyClick
        // with this view and this listener; their ids are the cases onItemAction switches on.
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onItemAction(int actionType, String tagAction, String tag, AdapterView<?> adapterView, View view, int pos) {
        // Switches on the clicked view's id; other ids do nothing.
        switch (view.getId()) {
            case R.id.common_title_back_btn://返回
                // Posts message type 2 for the main panel, the same call made after a successful
                // share but with no jumpretainid value.
                SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
                break;
            case R.id.vc_commonshare_btn_sendButton://发表
                // Only the raw char length is checked here, and empty text shows a toast instead
                // of sending. The branch taken follows shareType, and songInfo is expected to have
                // been set by event 8.
                if (this.editText.getText() != null && this.editText.getText().length() > 0) {
                    if (shareType == 0) {//新浪微博
                        // Logs the share with code 01 for this target (03 and 02 for the others),
                        // then posts the text with the song link appended and the small album
                        // image URL built from albumid.
                        Tool_Log.getInstance().logRecommendClick(songInfo, "01");
                        SinaAPIService.getInstance().updateStatusWithUrlPic(this.editText.getText().toString() + "  点击收听：http://music.api.example/redirect/song/" + songInfo.getValue("songid"),
                                UrlBuilder.getImageUrl("103", songInfo.getValue("albumid"), "s_"), new SinaUpdateStatusHandler() {

                                    @Override
                                    public void onStart() {
                                        // The wait dialog opened here is dismissed in onFinish and
                                        // also in onSuccess and onFailure.
                                        Tool_Dialog.getInstance().showWaitDialog("分享中，请稍后");
                                    }

                                    @Override
                                    public void onFinish() {
                                        Tool_Dialog.getInstance().dismissWaitDialog();
                                    }

                                    @Override
                                    public void onSuccess(SinaStatus data) {
                                        // A null status counts as failure; on success the view
                                        // navigates back with the jumpretainid value read from
                                        // DeviceParams.
                                        if (data != null) {
                                            Tool_Dialog.getInstance().dismissWaitDialog();
                                            Tool_Dialog.getInstance().showToast("分享成功");
                                            SlidingMenuHelper.postUiMessage(2, -1, null,
                                                    DeviceParams.getInstance().getString("jumpretainid"), null, R.id.id_main_panel);
                                        } else {
                                            Tool_Dialog.getInstance().dismissWaitDialog();
                                            Tool_Dialog.getInstance().showToast("分享失败");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        Tool_Dialog.getInstance().dismissWaitDialog();
                                        Tool_Dialog.getInstance().showToast("分享失败");
                                    }

                                });
                    } else if (shareType == 1) {//Qzone
                        Tool_Log.getInstance().logRecommendClick(songInfo, "03");
                        // Unlike the other two targets, the user's text goes in as its own
                        // argument and the song link separately, next to fixed title and summary
                        // strings.
                        QzoneAPIService.getInstance().addShare("示例公司好歌分享", "http://music.api.example/redirect/song/" + songInfo.getValue("songid"), "很好听哟！", this.editText.getText().toString(),
                                UrlBuilder.getImageUrl("103", songInfo.getValue("albumid"), "s_"), new QzoneAddShareHandler() {

                                    @Override
                                    public void onStart() {
                                        Tool_Dialog.getInstance().showWaitDialog("分享中，请稍后");
                                    }

                                    // Left empty; the wait dialog is dismissed in onSuccess and
                                    // onFailure instead.
                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onSuccess(boolean data) {
                                        if (data) {
                                            Tool_Dialog.getInstance().dismissWaitDialog();
                                            Tool_Dialog.getInstance().showToast("分享成功");
                                            SlidingMenuHelper.postUiMessage(2, -1, null,
                                                    DeviceParams.getInstance().getString("jumpretainid"), null, R.id.id_main_panel);
                                        } else {
                                            Tool_Dialog.getInstance().dismissWaitDialog();
                                            Tool_Dialog.getInstance().showToast("分享失败");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        Tool_Dialog.getInstance().dismissWaitDialog();
                                        Tool_Dialog.getInstance().showToast("分享失败");
                                    }
                                });
                    } else if (shareType == 2) {//腾讯微博
                        Tool_Log.getInstance().logRecommendClick(songInfo, "02");
                        // The anonymous handler below overrides only onSuccess, so the wait dialog
                        // is shown here before the request and dismissed in onSuccess before the
                        // result is checked.
                        Tool_Dialog.getInstance().showWaitDialog("分享中，请稍后");
                        TweiboAPIService.getInstance().addStatusWithImgUrl(this.editText.getText().toString() + "  点击收听：http://music.api.example/redirect/song/" + songInfo.getValue("songid"),
                                UrlBuilder.getImageUrl("103", songInfo.getValue("albumid"), "s_"), new TweiboAddStatusHandler() {
                                    @Override
                                    public void onSuccess(boolean data) {
                                        Tool_Dialog.getInstance().dismissWaitDialog();
                                        if (data) {
                                            Tool_Dialog.getInstance().showToast("分享成功");
                                            SlidingMenuHelper.postUiMessage(2, -1, null,
                                                    DeviceParams.getInstance().getString("jumpretainid"), null, R.id.id_main_panel);
                                        } else {
                                            Tool_Dialog.getInstance().showToast("分享失败");
                                        }
                                    }
                                });
                    }
                } else {
                    Tool_Dialog.getInstance().showToast("分享内容不能为空");
                }
                break;
        }
    }

    @Override
    public void init() {
        super.init();
        this.applySkin();

        // applySkin runs first because it looks up its views by id itself; the fields below are
        // then cached for onEvent and the watcher.
        this.titleView = (TextView) this.findViewById(R.id.vc_commonshare_tv_title);
        this.editText = (EditText) this.findViewById(R.id.vc_commonshare_etxt_sharetext);
        this.wordCountView = (TextView) this.findViewById(R.id.vc_commonshare_tv_wordcount);

        this.songNameView = (TextView) this.findViewById(R.id.vc_commonshare_tv_songname);
        this.singerNameView = (TextView) this.findViewById(R.id.vc_commonshare_tv_singername);
        this.coverView = (ImageView) this.findViewById(R.id.vc_commonshare_iv_cover);

        this.findViewById(R.id.common_title_back_btn).setOnClickListener(this);
        this.findViewById(R.id.vc_commonshare_btn_sendButton).setOnClickListener(this);

        // The watcher is attached before setText(""), so that call runs afterTextChanged once and
        // the count label starts at the full 140.
        if (this.editText != null) {
            this.editText.addTextChangedListener(textWatcher);
            this.editText.setText("");
        }
        // On the three listed Build.DEVICE values, long-click on the edit field is turned off.
        if (!TextUtils.isEmpty(Build.DEVICE)
                && ("M9".equalsIgnoreCase(Build.DEVICE)
                || "MX".equalsIgnoreCase(Build.DEVICE)
                || "mx2".equalsIgnoreCase(Build.DEVICE))) {
            this.editText.setLongClickable(false);
        }
    }

    @Override
    public void onEvent(UIEvent event) {
        switch (event.code) {
            case 8://准备进入
                // event.data must be an Integer; null or another type throws here.
                this.shareType = (Integer) event.data;
                this.songInfo = (DbTable) DeviceParams.getInstance().getObject("jumpretainparas");
                // Any value other than 0, 1 or 2 leaves the title unchanged.
                if (this.shareType == 0) {
                    this.titleView.setText("分享到新浪微博");
                } else if (this.shareType == 1) {
                    this.titleView.setText("分享到QQ空间");
                } else if (this.shareType == 2) {
                    this.titleView.setText("分享到腾讯微博");
                }
                if (songInfo != null) {
                    this.songNameView.setText("" + songInfo.getValue("songname"));
                    this.singerNameView.setText("" + songInfo.getValue("singername"));
                    // This setText passes through the watcher, so a long song name is trimmed to
                    // maxLength and the remaining count is refreshed.
                    this.editText.setText("这首好听的《" + this.songInfo.getValue("songname") + "》送给所有人（分享自@示例应用）");
                    String imageUrlString = UrlBuilder.getImageUrl("103", this.songInfo.getValue("albumid"), "s_");
                    // The cover load is tagged with VCConfig.msgCodeH, the session whose images
                    // event 13 recycles.
                    ImageAsyncLoader.getInstance().load(this.coverView, imageUrlString, UrlBuilder.buildImageUrl("103", this.songInfo.getValue("albumid"), "s_"), 0, VCConfig.msgCodeH, true);
                }
                break;
            case 12://准备退出
                this.hideKeyboard();
                break;
            case 13://退出
                // Resetting to -1 makes the send button do nothing until the next event 8.
                this.shareType = -1;
                ImageCache.getInstance().recycleBySessionId(VCConfig.msgCodeH);
                break;
        }
    }

    @Override
    public void release() {
        // Only reapplies the skin; fields and listeners stay as they are.
        this.applySkin();

    }
}
