/*
 * Records user-action events: each named method maps an event code and its arguments onto
 * prepareLogTask. prepareLogTask builds the record in a background task and appends it to the
 * persistent queue. The background step first fetches the device's public IP from a remote API,
 * then looks up that IP for province, city and ISP. When a request fails, fields fall back to "-",
 * or to the local address for the IP. The singleton owns the queue that LogInfoUploadTaskService
 * drains, so callers and the service share one file.
 */
package com.melnolin.library.melnolin.io.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melnolin.library.melnolin.io.GsonUtil;
import com.melnolin.library.melnolin.io.model.OMApiMessage;
import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.util.http.SyncHttpClient;
import com.melnolin.library.utils.OMAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MelnoLinSendLogUtil {

	private static final String TAG = "MelnoLinSendLogUtil";

	private static MelnoLinSendLogUtil INSTANCE = null;

	/**
	 * Created once on first use; later calls ignore their context argument.
	 */
	public static MelnoLinSendLogUtil getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (MelnoLinSendLogUtil.class) {
				if (INSTANCE == null) {
					INSTANCE = new MelnoLinSendLogUtil(context);
				}
			}
		}
		return INSTANCE;
	}

	private Context mContext;

	private LogInfoUploadTaskQueue mLogTaskQueue;

	private MelnoLinSendLogUtil(Context context) {
		// mContext is the application context, but the queue receives the context as passed and
		// keeps it for starting the service.
		mContext = context.getApplicationContext();
		this.mLogTaskQueue = LogInfoUploadTaskQueue.create(context, GsonUtil
				.getInstance().getGson());
	}

	/** A01	应用启动（不用传输参数） */  
	public void A01(){
		prepareLogTask(null, null, "A01", null, null);
	}
	
	/** C01 场景内容浏览(参数s：运营位id)*/
	public void C01(String sid){
		prepareLogTask("101", sid, "C01", null, null);	
	}
	
	/** C02	场景列表浏览 (参数s：场景id) */
	public void C02(String sid){
		prepareLogTask("101", sid, "C02", null, null);	
	}
	
	/**
	 * C03	搜索（参数s:搜索关键词，参数q:搜索类型，参数t:搜索结果）
	 * @param sid 搜索关键词
	 * @param ltype 搜索类型
	 * @param lid 搜索结果 
	 */
	public void C03(String sid,String ltype, String lid){
		String result = null;
        try {
        	// The keyword is URL-encoded, so characters such as '/' cannot split the path. If
        	// encoding fails or gives an empty string, the raw value is sent.
        	result = sid == null ? null : URLEncoder.encode(sid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	
        }
        prepareLogTask(null, TextUtils.isEmpty(result)?sid:result, "C03", ltype, lid);	
	}
	
	/** C05	榜单点击（参数s：榜单id，参数t：榜单歌曲id） */
	public void C05(String sid,String lid){
		prepareLogTask("101", sid, "C05", null, lid);
	}
	
	/** C06	标签点击（参数s：标签id） */
	public void C06(String sid){
		prepareLogTask("101", sid, "C06", null, null);	
	}
	
	/** P01	播放（参数s：歌曲id） */
	public void P01(String sid){
		String result = null;
        try {
        	result = sid == null ? null : URLEncoder.encode(sid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	
        }
        prepareLogTask("201", TextUtils.isEmpty(result)?sid:result, "P01", null, null);
	}
	
	/** R01	应用推荐（参数s：推荐内容id） */
	public void R01(String sid){
		prepareLogTask("301", sid, "R01", null, null);	
	}
	
	/** S01	单曲播放（参数s：歌曲id） */
	public void S01(String sid){
		prepareLogTask("101", sid, "S01", null, null);	
	}
	
	/** S01	电台播放（参数s：歌曲id，参数lid:电台id） */
	public void S01ForRadio(String sid, String lid){
		// The radio variants reuse the song event code and differ only by ltype "01" and the radio
		// id in lid.
		prepareLogTask("101", sid, "S01", "01", lid);
	}
	
	/** S02	单曲收藏（参数s：歌曲id） */
	public void S02(String sid){
		prepareLogTask("101", sid, "S02", null, null);	
	}
	
	/** S02	电台收藏（参数s：歌曲id，参数lid:电台id） */
	public void S02ForRadio(String sid, String lid){
		prepareLogTask("101", sid, "S02", "01", lid);
	}
	
	/** S03	单曲分享（参数s：歌曲id） */
	public void S03(String sid){
		prepareLogTask("101", sid, "S03", null, null);	
	}
	
	/** S03	电台分享（参数s：歌曲id，参数lid:电台id） */
	public void S03ForRadio(String sid, String lid){
		prepareLogTask("101", sid, "S03", "01", lid);
	}
	
	/**S04	单曲设置铃声（参数s：歌曲id） */
	public void S04(String sid){
		prepareLogTask("101", sid, "S04", null, null);	
	}
	
	/**S04	电台设置铃声（参数s：歌曲id，参数lid:电台id） */
	public void S04(String sid, String lid){
		prepareLogTask("101", sid, "S04", "01", lid);
	}
	
	/**S05	歌词点击 （参数s：歌曲id） */
	public void S05(String sid){
		prepareLogTask("101", sid, "S05", null, null);	
	}
	
	/**S06	评论点击（参数s：歌曲id） */
	public void S06(String sid){
		prepareLogTask("101", sid, "S06", null, null);	
	}
	
	/**S11	最近播放歌曲点击 （参数s：歌曲id） */
	public void S11(String sid){
		prepareLogTask("101", sid, "S11", null, null);	
	}
	
	/**S12	电台id内最近播放歌曲点击（参数s：歌曲id） */
	public void S12(String sid){
		prepareLogTask("101", sid, "S12", null, null);	
	}
	
	/**S13	场景id内播放歌曲点击 （参数s：歌曲id） */
	public void S13(String sid){
		prepareLogTask("101", sid, "S13", null, null);	
	}
	
	/**S14	标签id 内播放歌曲点击n（参数s：歌曲id） */
	public void S14(String sid){
		prepareLogTask("101", sid, "S14", null, null);	
	}
	
	/**S15	分享播放歌曲点击（不用传递参数） */
	public void S15(){
		prepareLogTask("101", null, "S15", null, null);	
	}
	
	/**U01	用户主动登陆（参数s：平台名称qq/weibo） */
	public void U01(String sid){
		prepareLogTask(null, sid, "U01", null, null);	
	}
	
	/**U02	用户绑定成功（参数s：平台名称qq/weibo，参数lid：绑定结果：成功/失败） */
	public void U02(String sid, String lid){
		prepareLogTask(null, sid, "U02", null, lid);	
	}
	
	public LogInfoUploadTaskQueue getTaskQueue() {
		return this.mLogTaskQueue;
	}

	/**
	 * Returns before the record exists. A missing bid throws inside the background task, not here.
	 */
	public void prepareLogTask(String type, String sid, String bid,
			String ltype, String lid){
		LogInfoGetIpTask task = new LogInfoGetIpTask();
		task.execute(mLogTaskQueue, mContext, type, sid, bid, ltype, lid);
	}
	

	/**
	 * Parameters are positional: queue, context, type, sid, bid, ltype, lid; doInBackground casts
	 * them in that order.
	 */
	static class LogInfoGetIpTask extends OMAsyncTask<Object, Void, Void> {

		/**
		 * The network-derived fields must be set before buildDeviceSegment, because it only looks
		 * up an IP when none was preset and only defaults empty location fields.
		 */
		private LogInfoUploadTask createLogInfo(String type, String sid,
				String bid, String ltype, String lid, String IP, String province,String city,String isp,Context context) {
			LogInfoUploadTask taskEntry = new LogInfoUploadTask();

			LogInfoUploadTaskBuilder builder = new LogInfoUploadTaskBuilder();
			builder.IP = IP;
			builder.province = province;
			builder.city = city;
			builder.isp = isp;
			taskEntry.appSegment = builder.buildAppSegment(context);
			taskEntry.deviceSegment = builder.buildDeviceSegment(context);
			taskEntry.userSegment = builder.buildUserSegment(context);
			taskEntry.actionSegment = builder.buildActionSegment(type, sid, bid,
					ltype, lid);

			return taskEntry;
		}

		@Override
		protected Void doInBackground(Object... params) {

			// The failure hook is overridden to return null; any unusable body is handled by the
			// try blocks below.
			SyncHttpClient client = new SyncHttpClient(){

				@Override
				public String onRequestFailed(Throwable paramThrowable,
						String paramString) {
					return null;
				}
				
			};
			LogInfoUploadTaskQueue mLogTaskQueue = (LogInfoUploadTaskQueue) params[0];
			Context mContext = (Context) params[1];
			String type = (String) params[2];
			String sid = (String) params[3];
			String bid = (String) params[4];
			String ltype = (String) params[5];
			String lid = (String) params[6];

			String json = client.get("http://api.host.example/ipconfig/json");
			String IP = null;
			try {
				Gson gson = GsonUtil.getInstance().getGson();
				// A null body, a parse error or a missing field lands in the catch and leaves IP
				// null.
				OMApiResponse response = gson.fromJson(json,
						OMApiResponse.class);
				if (response.isAPISuccessed()) {
					for (OMApiMessage msg : response.infoMapMsg) {
						if ("ip".endsWith(msg.pname)) {
							IP = msg.pvalue;
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "MelnoLin-prepareLogInfo Task error, do nothing");
			}

			String json2 = null;
			String province = null, city = null, isp = null;
			// The location lookup runs only when an IP was found; otherwise province, city and isp
			// stay null and the builder turns them into "-".
			if (!TextUtils.isEmpty(IP)) {
				json2 = client
						.get("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json&type=1&ip="
								+ IP);
				try {
					JSONObject jsonObject = new JSONObject(json2);
					// optString supplies "-" for a missing key; a body that is not JSON throws,
					// leaving all three null.
					province = jsonObject.optString("province", "-");
					city = jsonObject.optString("city", "-");
					isp = jsonObject.optString("isp", "-");
				} catch (Exception e) {

				}
			}

			// If IP is still null, buildDeviceSegment falls back to the device's own address.
			LogInfoUploadTask entry = createLogInfo(type, sid, bid, ltype, lid,
					IP, province, city, isp, mContext);

			Log.v(TAG, "LogInfoUploadTask created : " + entry.toString());
			// add also starts the upload service, so the new record is sent without further calls.
			mLogTaskQueue.add(entry);
			return null;
		}
	}

}
