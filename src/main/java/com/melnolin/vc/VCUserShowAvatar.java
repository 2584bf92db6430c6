/*
 * A full-screen panel that shows the current user's large avatar. On code 8 it decodes
 * "avatar.png" from the uid folder under ConfigManager.getCurrentUser() and puts the bitmap in the
 * image view. If the file can't be decoded, it shows an error toast instead.
 */
package com.melnolin.vc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnolin.R;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.tool.ConfigManager;

import java.io.File;

/**
 * vc
 *
 * 描述 用户大头像
 */
public class VCUserShowAvatar extends LVCBase {

    private ImageView avatarView = null;

    public VCUserShowAvatar(Context context) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.parseColor("#000000"));
    }

    private void loadAvatar(){

        // Path is getCurrentUser()/<uid config value>/avatar.png; decodeFile returns null if the
        // file is missing or can't be decoded.
        Bitmap etbm = BitmapFactory.decodeFile(ConfigManager.getCurrentUser()
                + File.separator + ConfigManager.getInstance().getConfig("uid")
                + File.separator + "avatar" + ".png" );// 头像存放在uid目录下

        if(etbm == null){
            Toast.makeText(context, "获取图片出错", Toast.LENGTH_SHORT).show();
        }else {

            BitmapDrawable bd = new BitmapDrawable(context.getResources(), etbm);

            // avatarView is null until init has run, and then the decoded bitmap is silently
            // dropped.
            if(avatarView != null){
                avatarView.setImageDrawable(bd);
            }
        }
    }

    @Override
    public void onEvent(UIEvent e) {

        switch (e.type) {
            case R.id.VCUserShowAvatar:
                switch(e.code){
                    case 8:
                        LogUtil.debug("VCUserShowAvatar",  "VC准备进入");

                        //加载用户头像
                        loadAvatar();

                        break;

                    case 9:

                        LogUtil.debug("VCUserShowAvatar",  "VC已经进入");

                        break;

                    case 13:

                        LogUtil.debug("VCUserShowAvatar",  "VC已经退出");

                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void init() {

        avatarView = (ImageView) findViewById(R.id.iv_user_show_avatar_content);

    }

    /**
     * Left empty, so attaching adds no behaviour of its own.
     */
    @Override
    public void attach() {

    }
}
