/*
 * A full-screen panel for choosing a city area and saving it as the user's location. Code 8 stores
 * the number sent with the event. Code 9 fetches the city list, finds the city whose "citynum"
 * equals that number and fills the list view with its areas. A tapped row reaches onItemAction,
 * which records the area and uploads it. On success the upload writes four config entries. init
 * must run before code 9 or 13, because those cases use cityListView, and code 8 must come before
 * code 9.
 */
package com.melnolin.vc;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolin.R;
import com.melnolin.adapter.ArrayFieldAdapter;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_City;
import com.melnolin.tool.Tool_City.OnCityListObtain;
import com.melnolin.tool.Tool_UserInfoHelper;
import com.melnolin.tool.Tool_UserInfoHelper.OnUploadResult;

/**
 * vc
 *
 * 描述 市区设置
 */
public class VCUserInfoCityArea extends LVCBase implements OnClickListener,OnItemClickListener,ItemClickListener{

    private static final String TAG = VCUserInfoCityArea.class.getSimpleName();

    /**
     * cities holds the whole fetched list; cityAreas holds the parsed areas of the one matching
     * city, and these are the rows the adapter shows.
     */
    DbTable[] cities = null;
    DbTable[] cityAreas = null;

    ListView cityListView = null;

    ArrayFieldAdapter cityAreaAdapter = null;

    //用户设置的
    String province = null;
    /**
     * Set from the tapped row in onItemAction, then sent to the upload alongside province.
     */
    String cityAreaNum = null;
    String cityName = null;
    String cityAreaName = null;

    /**
     * A shared dialog helper obtained through getInstance, used to show and dismiss the wait
     * dialog around the upload.
     */
    Tool_Dialog dialog = Tool_Dialog.getInstance();

    public VCUserInfoCityArea(Context context) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * The wait dialog shown here is dismissed in both callbacks, so each upload outcome closes it.
     */
    private void submitUserInfo(){
        dialog.showWaitDialog("正在提交数据请稍候...");
        Tool_UserInfoHelper.uploadUserInfo(new OnUploadResult() {
            @Override
            public void onUploadSuccess() {
                // The config keys are written only inside the success callback, so a failed upload
                // leaves the stored location unchanged; the two USERINFO keys take the display
                // names, and the other two take the numbers.
                ConfigManager.getInstance().setConfig("LOCATION_PROVINCE", province);
                ConfigManager.getInstance().setConfig("LOCATION_CITY", cityAreaNum);
                ConfigManager.getInstance().setConfig("USERINFO_LOCATION_PROVINCE", cityName);
                ConfigManager.getInstance().setConfig("USERINFO_LOCATION_CITY", cityAreaName);

                // Posts message 1 for id_right_panel_massage in the main panel after saving,
                // before the dialog closes.
                SlidingMenuHelper.postUiMessage(1, R.id.id_right_panel_massage, null, null, null, R.id.id_main_panel);
                dialog.dismissWaitDialog();
                Toast.makeText(context, "用户信息提交成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUploadFailure() {
                dialog.dismissWaitDialog();
                Toast.makeText(context, "用户信息提交失败", Toast.LENGTH_SHORT).show();
            }
        }, null, null, province, cityAreaNum);
    }

    /**
     * Both onClick and onItemClick hand the click to Tool_MonkeyClick with this object as
     * listener; onItemClick passes type "city", and onClick passes null type and position -1.
     */
    @Override
    public void onItemAction(int src, String type, String ext, AdapterView<?> parent, View item, int position) {
        View view = item;
        if(view != null){

            //返回处理
            if(view.getId() == R.id.btn_city_area_back){
                SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
            }

            //选择地区
            if("city".equals(type)){
                // position indexes the adapter, whose items are the cityAreas set during code 9;
                // the table must carry "cityareaname" and "cityareanum".
                DbTable table = (DbTable) cityAreaAdapter.getItem(position);

                cityAreaName = table.getValue("cityareaname");
                cityAreaNum = table.getValue("cityareanum");

                // Without network access the chosen area stays in the fields, but nothing is
                // uploaded or saved.
                if(NetworkMonitor.checkNetworkAllowed(context)){
                    submitUserInfo();
                }
            }
        }
    }

    @Override
    public void onEvent(UIEvent e) {
        Log.d(TAG, "type:2131230795 code:" + e.code);

        // msgPkg stays null unless the event data is a String, so code 8 with other data leaves
        // province null.
        String msgPkg = null;
        if(e.data != null){
            if(e.data instanceof String){
                msgPkg = (String) e.data;
            }
        }

        switch(e.type){

            // Only events whose type is this panel's id are handled; all others fall to the outer
            // default.
            case R.id.VCUserInfoCityArea:

                switch(e.code){
                    case 8 :
                    {
                        LogUtil.debug(TAG,  "VC准备进入");

                        //记录传入的编号
                        province = msgPkg;

                        break;
                    }

                    case 9:
                    {
                        LogUtil.debug(TAG,  "VC已经进入");

                        // Copied into a final local so the async callback can read the number as
                        // it was when code 9 ran.
                        final String cityNum = province;
                        Tool_City.fetchCityList(new OnCityListObtain() {

                            @Override
                            public void onCityListObtained(DbTable[] tables) {
                                // A null list is ignored, and onCityListFailed is empty, so in
                                // both cases the list view keeps whatever adapter it already had.
                                if(tables != null){

                                    cities = tables;

                                    //根据市得到区数组
                                    for(DbTable city : cities){
                                        if(city != null){
                                            String num = city.getValue("citynum");

                                            //找到指定city
                                            if(cityNum.equals(num)){

                                                cityName = city.getValue("cityname");
                                                cityAreas = Tool_City.parseCityArea(city);

                                                // The adapter is reused across re-entries until code
                                                // 13 clears it. It is then rebuilt here, showing the
                                                // "cityareaname" field of each item.
                                                if(cityAreaAdapter == null){
                                                    cityAreaAdapter = new ArrayFieldAdapter(getContext(),"cityareaname");
                                                }

                                                //拿到Array
                                                cityAreaAdapter.setItems(cityAreas);

                                                cityListView.setAdapter(cityAreaAdapter);
                                                // The item listener is set only once a city matched,
                                                // so rows can be tapped only after the list has been
                                                // filled.
                                                cityListView.setOnItemClickListener(VCUserInfoCityArea.this);

                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCityListFailed() {
                            }
                        });

                        break;
                    }

                    case 12:
                    {
                        LogUtil.debug(TAG,  "VC准备退出");
                        break;
                    }

                    case 13:{

                        LogUtil.debug(TAG,  "VC已经退出");

                        // Dropping the adapter forces the next code 9 to build a fresh one.
                        if(cityAreaAdapter != null ){
                            cityAreaAdapter = null;
                        }

                        // An empty-field adapter replaces the old one so the list view no longer
                        // shows the previous city's areas.
                        cityListView.setAdapter(new ArrayFieldAdapter(context,""));
                        break;
                    }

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
        // release() is called right after super.init() to apply the skin drawables before the
        // listeners and views are wired.
        super.init();
        release();

        findViewById(R.id.btn_city_area_back).setOnClickListener(this);

        cityListView = (ListView) findViewById(R.id.lv_city_area_content);
        ((TextView)findViewById(R.id.tv_city_area_name)).setText("市");

    }

    /**
     * Applies skin drawables to the header and back button, and a fixed colour to the divider
     * line; it changes no selection state.
     */
    @Override
    public void release(){
        findViewById(R.id.rl_city_area_header).setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(),"common_title_bg"));
        findViewById(R.id.btn_city_area_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(),"common_back"));


        findViewById(R.id.city_area_line).setBackgroundColor(Color.parseColor("#eceeee"));
    }

    //Monkey测试
    @Override
    public void onClick(View v) {
        // Forwarded with null type and position -1, so in onItemAction only the back-button branch
        // can match.
        Tool_MonkeyClick.getInstance().onClick(0,null,null,null,v,-1,this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tool_MonkeyClick.getInstance().onClick(0,"city",null,parent,view,position,this);
    }
}
