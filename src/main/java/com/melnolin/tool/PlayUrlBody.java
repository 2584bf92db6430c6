package com.melnolin.tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求在线播放地址的POST内容（表单编码）
 */
public class PlayUrlBody {

	public static byte[] build(String songId, String type, String clientId) {
		try {
			String body = "songid=" + URLEncoder.encode(songId, "utf-8")
					+ "&type=" + URLEncoder.encode(type == null ? "" : type, "utf-8")
					+ "&clientid=" + URLEncoder.encode(clientId == null ? "" : clientId, "utf-8");
			return body.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
