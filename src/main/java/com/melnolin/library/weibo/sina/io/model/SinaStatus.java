/*
 * Status record filled by Gson from a Weibo status JSON object. Only createdTime is renamed,
 * taking its value from the created_at key.
 */
package com.melnolin.library.weibo.sina.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SinaStatus implements Serializable{

	private static final long serialVersionUID = -5360844834833301525L;
	public long id;
	public String idStr;
	
	public String text;
	
	public String thumbnail_pic;
	public String bmiddle_pic;
	public String original_pic;
	
	@SerializedName("created_at")
	public String createdTime;
	
}
