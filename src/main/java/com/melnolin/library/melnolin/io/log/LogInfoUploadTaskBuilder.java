/*
 * Builds the slash-separated segments of one log record from device, user and call data. Each
 * build method stores the values it uses in fields and returns a string such as "/a/b/c". A caller
 * may preset IP, province, city and isp before calling buildDeviceSegment. Many fields default to
 * "-" so that a segment keeps its positions when a value is missing.
 */
package com.melnolin.library.melnolin.io.log;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.melnolin.util.MelnoLinUserKeeper;
import com.melnolin.library.utils.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogInfoUploadTaskBuilder {

	public String version;
	public String UA;
	public String OS;
	public String CN1;
	public String CN2;
	public String IP;
	public String WEB;
	public String DID = "00";
	public String BRAND;
	public String MODEL;
	public String province = "-";
	public String city = "-";
	public String isp = "-";

	public String userId;
	public String sessionId;
	public String createTime;

	public String type = "-";
	public String sid = "-";
	public String bid = "-";
	public String ltype = "-";
	public String lid = "-";

	public String buildAppSegment(Context context) {
		this.version = DeviceUtil.getOMVersionName(context);
		return this.version;

	}

	public String buildDeviceSegment(Context context) {
		this.UA = "07";

		this.OS = "A" + DeviceUtil.getDeviceSDKVersion();
		this.CN1 = DeviceUtil.getChannel(context);
		this.CN2 = DeviceUtil.getDeviceId(context);
		// An IP preset by the caller takes priority; the device's own address is used only when
		// the preset is null or empty.
		if(TextUtils.isEmpty(this.IP)){
			this.IP = DeviceUtil.getIPAddress(true);
		}
		this.WEB = String.valueOf(DeviceUtil.getNetworkState(context));
		// Brand and model are URI-encoded, so a '/' inside them cannot add a segment. They are
		// then cut to 200 characters, and an empty result becomes "-".
		String brand = Uri.encode(DeviceUtil.getDeviceBrand());
		this.BRAND = TextUtils.isEmpty(brand) ? "-" : brand;

		if (this.BRAND.length() > 200) {
			this.BRAND = this.BRAND.substring(0, 200);
		}
		String deviceModel = Uri.encode(DeviceUtil.getDeviceModel());
		this.MODEL = TextUtils.isEmpty(deviceModel) ? "-" : deviceModel;
		if (this.MODEL.length() > 200) {
			this.MODEL = this.MODEL.substring(0, 200);
		}
		this.DID = DeviceUtil.getMelnoLinDid(context);

		// The caller leaves these null when the location lookup is skipped or fails, so null and
		// empty are mapped back to "-" here.
		this.province = TextUtils.isEmpty(this.province) ? "-" : this.province;
		this.city = TextUtils.isEmpty(this.city) ? "-" : this.city;
		this.isp = TextUtils.isEmpty(this.isp) ? "-" : this.isp;

		// Twelve positions. For example, with no location data the tail is .../DID/-/-/-
		return String
				.format("/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s", UA, OS, CN1,
						CN2, IP, WEB, BRAND, MODEL,DID,province,city,isp);
	}

	public String buildUserSegment(Context context) {
		MelnoLinUser user = MelnoLinUserKeeper.readUser(context);
		if (user != null && user.isLoginSuccessed()) {
			this.userId = user.userId;
		} else {
			this.userId = "-";
		}
		this.sessionId = "-";

		// Local time as 14 digits, year down to seconds.
		this.createTime = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(Calendar.getInstance().getTime());

		return String.format("/%s/%s/%s", userId, sessionId, createTime);
	}

	public String buildActionSegment(String type, String sid, String bid,
			String ltype, String lid) {
		// bid is the event ID and is required: an empty one throws, so no record is produced.
		// Empty optional arguments keep the "-" defaults set on the fields.
		if(TextUtils.isEmpty(bid)){
			throw new RuntimeException("事件统计的事件ID不能为空");
		}else{
			this.bid = bid;
		}
		if(!TextUtils.isEmpty(type)){
			this.type = type;
		}
		if(!TextUtils.isEmpty(sid)){
			this.sid = sid;
		}
		if(!TextUtils.isEmpty(ltype)){
			this.ltype = ltype;
		}
		if(!TextUtils.isEmpty(lid)){
			this.lid = lid;
		}
		
		return String.format("/%s/%s/%s/%s/%s", this.type, this.sid, this.bid, this.ltype, this.lid);

	}
}
