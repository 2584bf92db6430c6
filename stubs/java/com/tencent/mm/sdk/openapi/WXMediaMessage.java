/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and sharing service that can't be had
 * here. Only the members the project calls.
 */
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {

	/** What a message carries: a song, a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
