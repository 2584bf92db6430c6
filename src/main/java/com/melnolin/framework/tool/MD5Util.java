/*
 * Hashes text or bytes with MD5 and returns the 16-byte digest as 32 lowercase hex characters, two
 * per byte, high nibble first.
 */
package com.melnolin.framework.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	public static final String TAG = MD5Util.class.getSimpleName();
	protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	protected static MessageDigest digest = null;
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.err.println(MD5Util.class.getName()
					+ "初始化失败，MessageDigest不支持MD5Util。");
			e.printStackTrace();
		}
	}

	public static String md5(String s) {
		// getBytes uses the platform default charset; a null s throws here, before the catch in
		// the byte overload.
		return md5(s.getBytes());
	}

	public static String md5(byte[] bytes) {
		try {
			// A fresh instance per call means concurrent callers share no digest state.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(bytes);
			return toHexString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {

		}
		// Reached only after a caught exception, so callers must expect null.
		return null;
	}

	/**
	 * @param bytes
	 *            二进制数据
	 * @param off
	 *            起始位置
	 * @param len
	 *            长度
	 */
	private static String toHexRange(byte[] bytes, int off, int len) {
		final StringBuffer buf = new StringBuffer(len * 2);
		final int end = off + len;
		for (int i = off; i < end; i++) {
			appendHexPair(bytes[i], buf);
		}
		return buf.toString();
	}

	private static void appendHexPair(byte b, StringBuffer buf) {
		// Masking before the shift stops sign extension: byte -1 (0xff) gives index 15 for both
		// nibbles, so "ff".
		final char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
		final char c1 = HEX_DIGITS[b & 0x0f];
		buf.append(c0);
		buf.append(c1);
	}

	/**
	 * @param bytes
	 *            二进制数据
	 */
	private static String toHexString(byte[] bytes) {
		return toHexRange(bytes, 0, bytes.length);
	}

}
