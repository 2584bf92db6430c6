/*
 * Lists a fixed set of share destinations, each pairing an icon resource id with a display name in
 * shareTargets, and reports whether the user is signed in to a destination. Rows are drawn by
 * IconTextHolder, which reads the name and icon back by index, and the row count is always the
 * table length. Sign-in status comes from the OauthService singleton and is checked only for the
 * first three entries.
 */
package com.melnolin.adapter;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.IconTextHolder;

public class ShareTargetAdapter extends BaseListAdapter {
    String logTag = ShareTargetAdapter.class.getSimpleName();

    private Context context3 = null;

    /**
     * Each row is {drawable id, name}, and getShareIconId and getShareName read columns 0 and 1.
     * The order here therefore sets each row's index.
     */
    Object[][] shareTargets = {
            {R.drawable.share_sina, "新浪微博"},
            {R.drawable.share_qzone, "QQ空间"},
            {R.drawable.share_tencent_weibo, "腾讯微博"},
            {R.drawable.share_wechat, "微信"},
            {R.drawable.share_wechat_moments, "微信朋友圈"}
            };

    public ShareTargetAdapter(Context context) {
        super(context);
        context3 = context;
    }

    public String getShareName(int index) {
        String shareName1 = "";
        if (index >= 0 && index < shareTargets.length) {
            shareName1 = (String) shareTargets[index][1];
        }
        return shareName1;
    }

    public int getShareIconId(int index) {
        int result = -1;
        if (index >= 0 && index < shareTargets.length) {
            // Returns -1 for an index outside the table.
            result = ((Integer) shareTargets[index][0]).intValue();
        }
        return result;
    }

    /**
     * A platform counts as signed in only when its login flag is set and its access token reports
     * a valid session. For example, index 1 needs both the Qzone login flag and a valid Qzone
     * token. Indexes 3 and 4, and any other value, return false.
     */
    public boolean isPlatformLogined(int index){
        boolean result=false;
        switch (index) {
            case 0://新浪
                if(com.melnolin.library.utils.OauthService.getInstance().isSinaLogined() && 
                        com.melnolin.library.utils.OauthService.getInstance().getSinaAccessToken().isSessionValid()){
                    result = true;
                }
                break;
            case 1:
                if(com.melnolin.library.utils.OauthService.getInstance().isQzoneLogined() &&
                        com.melnolin.library.utils.OauthService.getInstance().getQzoneAccessToken().isSessionValid()){
                    result = true;
                }
                break;
            case 2:
                if(com.melnolin.library.utils.OauthService.getInstance().isTweiboLogined()&&
                        com.melnolin.library.utils.OauthService.getInstance().getTweiboAccessToken().isSessionValid()){
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;        
        
    }
    
    @Override
    public int getCount() {
        return shareTargets.length;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; returns the two-element row array.
        return shareTargets[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IconTextHolder item = null;
        View itemView;

        if (convertView == null) {
            item = new IconTextHolder(context3, this);
            item.createView();
            itemView = item.getView();
            itemView.setTag(item);
        } else {
            itemView = convertView;
            item = (IconTextHolder) convertView.getTag();
        }

        item.bindPosition(position);

        return itemView;
    }
}
