package com.melnolin.library.weibo.sina;

/**
 * An SSL error met while an authorize page loads; WeiboWebViewClient cancels the load on it.
 */
public class SslError {
}
