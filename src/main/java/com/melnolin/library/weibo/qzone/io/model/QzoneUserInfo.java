package com.melnolin.library.weibo.qzone.io.model;

import com.google.gson.annotations.SerializedName;

/**
 * The QQ user that user/get_simple_userinfo returns: nickname and avatar.
 */
public class QzoneUserInfo {

	@SerializedName("nickname")
	public String name;

	@SerializedName("figureurl_2")
	public String imgUrl;
}
