package com.melnolin.library.melnolin.io.model;

import com.google.gson.a.b;

import java.io.Serializable;

public class MelnoLinUserDetailInfo implements Serializable {
	private static final long serialVersionUID = -4692044396049130026L;
	@b(a = "uid")
	public String userId;
	public String nick;
	public String sexuality;
	@b(a = "city")
	public int cityCode;
	/**
	 * cityName and cityAreaName are kept apart from the codes and are not derived from them here.
	 */
	public String cityName;
	@b(a = "city_area")
	public int cityAreaCode;
	public String cityAreaName;
	@b(a = "profile_image_url")
	public String avatarUrl;
	@b(a = "avatar_large")
	public String avatarUrlBig;
	@b(a = "avatar_large_c")
	public String avatarUrlBigCircle;

	/**
	 * Same status pair as in MelnoLinUser, held separately for this record.
	 */
	@b(a = "status_code")
	public String statusCode;
	@b(a = "status_value")
	public String statusValue;

	@Override
	public String toString() {
		return "MelnoLinUserDetailInfo{" + "userId='" + userId + '\'' + ", nick='"
				+ nick + '\'' + ", sexuality='" + sexuality + '\''
				+ ", cityCode=" + cityCode + ", cityName='" + cityName + '\''
				+ ", cityAreaCode=" + cityAreaCode + ", cityAreaName='"
				+ cityAreaName + '\'' + ", avatarUrl='" + avatarUrl + '\''
				+ ", avatarUrlBig='" + avatarUrlBig + '\''
				+ ", avatarUrlBigCircle='" + avatarUrlBigCircle + '\''
				+ ", statusCode='" + statusCode + '\'' + ", statusValue='"
				+ statusValue + '\'' + '}';
	}
}
