/*
 * Holds a user's profile details for Gson, where the uid, city and city_area keys and the three
 * avatar keys map to renamed fields, while nick, sexuality, cityName and cityAreaName use their
 * own names.
 */
package com.melnolin.library.melnolin.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MelnoLinUserDetailInfo implements Serializable {
	private static final long serialVersionUID = -4692044396049130026L;
	@SerializedName("uid")
	public String userId;
	public String nick;
	public String sexuality;
	/**
	 * City and area codes are ints, so keys absent from the JSON leave them at 0.
	 */
	@SerializedName("city")
	public int cityCode;
	public String cityName;
	@SerializedName("city_area")
	public int cityAreaCode;
	public String cityAreaName;
	/**
	 * Three image URLs are kept: the plain avatar, a large one, and the one under the
	 * avatar_large_c key.
	 */
	@SerializedName("profile_image_url")
	public String avatarUrl;
	@SerializedName("avatar_large")
	public String avatarUrlBig;
	@SerializedName("avatar_large_c")
	public String avatarUrlBigCircle;

	/**
	 * Same status pair as in MelnoLinUser, held separately for this record.
	 */
	@SerializedName("status_code")
	public String statusCode;
	@SerializedName("status_value")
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
