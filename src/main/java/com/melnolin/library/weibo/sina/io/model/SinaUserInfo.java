/*
 * Gson fills these fields from the user JSON, mapping profile_image_url into imgUrl and skipping
 * keys it has no field for.
 */
package com.melnolin.library.weibo.sina.io.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Sina user that users/show.json returns: the name shown and the avatar.
 */
public class SinaUserInfo {

	public String name;

	@SerializedName("profile_image_url")
	public String imgUrl;
}
