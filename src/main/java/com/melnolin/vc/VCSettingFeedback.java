/*
 * A feedback form with an optional contact field and a required content field limited to 140
 * units, where ASCII characters count as half a unit. A TextWatcher on the content field trims any
 * excess as text is typed or pasted and keeps the remaining-count label current. Commit checks
 * that the content is non-empty and that the network is allowed, then sends both fields through a
 * FolderModel with request code 10. onDataChanged answers only that code, with a toast and, on
 * success, the same message the back button posts. Event codes 8 and 13 clear both fields, and
 * code 12 hides the keyboard.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;

/**
 * 意见反馈页面
 */
public class VCSettingFeedback extends LVCBase implements View.OnClickListener, ItemClickListener {
    private static final String TAG = VCSettingFeedback.class.getSimpleName();
    // 输入框
    private EditText idtTitleInput = null;
    // 输入框
    EditText idtContentInput = null;
    /**
     * Label that shows how many units remain.
     */
    private TextView idtInpput = null;
    // 请求实例
    private FolderModel idtRequest = null;

    public VCSettingFeedback(Context c) {
        super(c);
        this.setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    // 计算长度，英文半角算半个，中文全角算1个
    private long measureLength(CharSequence c) {
        // Characters 1 through 126 add 0.5 and all others, including 0, add 1; the total is
        // rounded half up. For example, "abc" gives 1.5, which rounds to 2. A limit of 140
        // therefore allows 280 ASCII characters or 140 CJK characters.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }
    // 检查字数
    TextWatcher tw = new TextWatcher() {
        // Cursor bounds captured before trimming; both move back by one for each deleted
        // character.
        private int editStart;
        private int editEnd;

        @Override
        public void afterTextChanged(Editable s) {
            if (idtContentInput != null) {
                editStart = idtContentInput.getSelectionStart();
                editEnd = idtContentInput.getSelectionEnd();
                // 先去掉监听器，否则会出现栈溢出
                idtContentInput.removeTextChangedListener(tw);
                // Each pass deletes the character just before the cursor and shows a toast, so an
                // oversized paste is trimmed from its end backwards. For example, 139 CJK
                // characters plus a pasted pair make 141, and one pass removes the second pasted
                // character, leaving 140.
                while (measureLength(s.toString()) > 140L) {
                    // 注意这里只能每次删除一个字符，如果粘贴过来的字符大于1个，而超过最大字数时，一次删除多个数组会越界
                    s.delete(editStart - 1, editEnd);
                    --editStart;
                    --editEnd;
                    Tool_Dialog.getInstance().showToast("\u5b57\u6570\u8d85\u51fa\u9650\u5236");
                }
                // Puts the cursor back where the trimmed text now ends.
                idtContentInput.setSelection(editStart);
                // 恢复监听器
                idtContentInput.addTextChangedListener(tw);
                // The watcher runs on every change, including programmatic setText calls, so the
                // label follows each edit.
                updateWordCount();
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /*
     * 更新剩余字数
     */
    final void updateWordCount() {
        if (idtInpput != null) {
            // For example, 100 CJK characters leave 140 - 100 = 40; after the watcher has trimmed
            // the text, the value does not go below 0.
            idtInpput.setText(String.valueOf(140L - getContentLength()));
        }
    }

    private long getContentLength() {
        // Reads the content field directly, so idtContentInput must already be assigned in init.
        return measureLength(idtContentInput.getText().toString());
    }

    // 关闭键盘
    private void hideKeyboard() {
        // The keyboard is hidden for both fields because either field may hold focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (idtTitleInput != null) {
            imm.hideSoftInputFromWindow(idtTitleInput.getWindowToken(), 0);
        }
        if (idtContentInput != null) {
            imm.hideSoftInputFromWindow(idtContentInput.getWindowToken(), 0);
        }
    }

    public void applySkin() {
        // 0.title
        findViewById(R.id.idtTitleBg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
        findViewById(R.id.idtClose).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
        findViewById(R.id.idtSplit).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
        // 1.背景
        findViewById(R.id.idtContactTitle).setBackgroundColor(Color.parseColor("#eceeee"));
        // The two section titles get the fixed color #eceeee rather than a skin lookup, so they do
        // not change with the skin.
        findViewById(R.id.idtContentTitle).setBackgroundColor(Color.parseColor("#eceeee"));
        // 2.按钮
        findViewById(R.id.idtCommit).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button1"));
        // 3.输入框
        findViewById(R.id.idtTitle).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_text_frame"));
        findViewById(R.id.idtContent).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_text_frame"));
    }

    /*
     * 请求数据回调
     */
    @Override
    public void onDataChanged(int tid, int requestCode, int errorCode) {
        /*
         * 提交按钮点击后有回调
         */
        if (requestCode == 10) {
            // Code 10 is the request code that commit passes to requestLoad. On success a toast is
            // shown and the back button's message is posted to the main panel; on failure only a
            // toast is shown.
            if (errorCode == DataModelListener.RET_SUCCESS) {
                Tool_Dialog.getInstance().showToast("\u53d1\u9001\u6210\u529f\uff0c\u8c22\u8c22\u60a8\u7684\u652f\u6301\uff01");
                SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
            } else {
                Tool_Dialog.getInstance().showToast("\u53d1\u9001\u5931\u8d25\uff01");
            }
        }
    }

    @Override
    public void onItemAction(int row, String vt, String vi, AdapterView<?> parent, View v, int position) {
        int id = v.getId();
        if (id == R.id.idtClose) {
            SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
        } else if (id == R.id.idtCommit) {
            // The title field holds the contact and may be empty; only the content is required.
            String title = idtTitleInput.getText().toString();
            String content = idtContentInput.getText().toString();
            if (TextUtils.isEmpty(content)) {
                Tool_Dialog.getInstance().showToast("\u53cd\u9988\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            // Nothing is sent when checkNetworkAllowed returns false.
            if (NetworkMonitor.checkNetworkAllowed(context)) {
                if (idtRequest == null) {
                    idtRequest = new FolderModel("128", this);
                }
                // Both values are set on the reused model before each request, so a resend carries
                // the current text.
                idtRequest.setContact(title);
                idtRequest.setContent(content);
                idtRequest.requestLoad(1073741824, 10);
            }
        }
    }

    /*
     * 注入事件处理流程
     */
    @Override
    public void onEvent(UIEvent event) {
        switch (event.type) {
            case R.id.VCSettingFeedback:
                switch (event.code) {
                    case 8:
                        LogUtil.debug(TAG, "VC\u51c6\u5907\u8fdb\u5165");
                        // Clearing the content fires the watcher, which resets the count label to
                        // 140.
                        idtTitleInput.setText("");
                        idtContentInput.setText("");
                        break;
                    case 9:
                        LogUtil.debug(TAG, "VC\u5df2\u7ecf\u8fdb\u5165");
                        break;
                    case 12:
                        LogUtil.debug(TAG, "VC\u51c6\u5907\u9000\u51fa");
                        hideKeyboard();
                        break;
                    case 13:
                        LogUtil.debug(TAG, "VC\u5df2\u7ecf\u9000\u51fa");
                        idtTitleInput.setText("");
                        idtContentInput.setText("");
                        break;
                }
                break;
        }
    }

    @Override
    public void init() {
        super.init();
        applySkin();
        //set event listener
        findViewById(R.id.idtClose).setOnClickListener(this);
        findViewById(R.id.idtCommit).setOnClickListener(this);

        idtTitleInput = (EditText) findViewById(R.id.idtTitle);
        // LengthFilter counts characters, unlike the 140-unit content limit, so the contact field
        // allows 50 characters of any kind.
        idtTitleInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        idtContentInput = (EditText) findViewById(R.id.idtContent);
        idtInpput = (TextView) findViewById(R.id.idtInputNum);
        // Build.DEVICE is compared without regard to case, and an empty value skips the check.
        if (!TextUtils.isEmpty(Build.DEVICE)
                && ("M9".equalsIgnoreCase(Build.DEVICE) || "MX".equalsIgnoreCase(Build.DEVICE) || "mx2".equalsIgnoreCase(Build.DEVICE))) {
            // 这些机型屏蔽长按菜单
            idtTitleInput.setLongClickable(false);
            idtContentInput.setLongClickable(false);
        }
        if (idtContentInput != null) {
            // The watcher is added before setText("") so that this call runs it once.
            idtContentInput.addTextChangedListener(tw);
            idtContentInput.setText("");
        }
        // Shows the full 140 units when the page starts.
        updateWordCount();
    }

    @Override
    public void release() {
        applySkin();
    }

    @Override
    public void onClick(View view) {
        // Passes a null vt and position -1; onItemAction recognizes the close and commit buttons
        // by their view ids.
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }
}
