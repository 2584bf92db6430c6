/*
 * Public fields with no logic; callers read name and head directly.
 */
package com.melnolin.library.weibo.tqq.io.model;

/**
 * The Tencent Weibo user in the "data" of user/info: account name and avatar.
 */
public class TweiboUserinfo {

	public String name;

	public String head;
}
