/*
 * Hashes strings with SHA-1 or MD5 through java.security.MessageDigest and renders each digest as
 * lowercase hex, two characters per byte. There are two hex encoders. One looks up each nibble in
 * a table and is used for MD5. The other adds 0x100 to each byte and is used by both SHA-1
 * methods. The methods differ in what they return on failure and in how they encode text, as noted
 * at each.
 */
package com.melnolin.library.melnolin.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {
	/**
	 * Indexed by a 4-bit value from 0 to 15 to give its hex digit.
	 */
	protected static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	private SHA1Util() {}
	

	/**
	 * 使用java加密包获取SHA1加密对象，计算后得到40位的16进制字符串。
	 *
	 * @param str 待加密的字符串
	 * @return SHA1的16进制字符串，如果获取SHA1对象失败，则返回原字符串
	 */
	public static String String2SHA1(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			Log.e(e.toString(), "SHA1 error");
			// If SHA-1 is unavailable the input comes back unhashed, so the result is not always
			// 40 hex characters.
			return str;
		}
		// getBytes() uses the platform default charset, so non-ASCII input can hash differently
		// here than in getSHA1Code, which encodes as UTF-8.
		messageDigest.update(str.getBytes());
		str = byteArrayToHexString(messageDigest.digest());
		return str;
	}

	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// Masking before shifting avoids sign extension. Byte 0xA7 becomes int -89 (0xFFFFFFA7); &
		// 0xf0 gives 0xA0 and >> 4 gives 10, so c0 is 'a', and the low nibble 7 gives c1 = '7'.
		char c0 = hexDigits[(bt & 0xf0) >> 4];
		// 取字节中高 4 位的数字转换
		char c1 = hexDigits[bt & 0xf];
		// 取字节中低 4 位的数字转换
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}

	/**
	 * 首先对整个数据进行转换，转换成16进制字符串
	 *
	 * @param bt 需要计算的字符的数组
	 * @return 返回转换成的对应的16进制字符串
	 */
	private static String bufferToHex(byte bt[]) {
		return bufferToHex(bt, 0, bt.length);
	}

	/**
	 * 对指定范围的数据进行转换，转换成16进制字符串
	 *
	 * @param bt 需要计算的字符的数组
	 * @param m 开始位置
	 * @param n 长度
	 * @return 返回转换成的对应的16进制字符串
	 */
	private static String bufferToHex(byte bt[], int m, int n) {
		StringBuffer sb = new StringBuffer(2 * n);
		// n is a length, so k is the exclusive end. If m + n goes past the array end, the loop
		// throws.
		int k = m + n;
		for (int i = m; i < k; i++) {
			appendHexPair(bt[i], sb);
		}
		return sb.toString();
	}

	/**
	 * 将字节数组转换成16进制字符串
	 *
	 * @param b 字节数组
	 * @return 对应的16进制字符串
	 */
	public static String byteArrayToHexString(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xff maps negative bytes to 0 to 255. Adding 0x100 then forces three
			// hex digits, so dropping the first one keeps a leading zero: byte 5 becomes 0x105,
			// then "105", then "05".
			stmp = (Integer.toString((b[n] & 0xff) + 0x100, 16)).substring(1);
			hs = hs + stmp;

		}
		return hs;
	}

	/**
	 * 获取字符串的安全校验值的加密字符串
	 *
	 * @param stringToBeCoded 需要加密的字符串
	 * @return 加密后的字符串
	 */
	public static String getSHA1Code(String stringToBeCoded) {
		String hash = "";
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] inputBytes = stringToBeCoded.getBytes("UTF-8");
			sha1.update(inputBytes, 0, inputBytes.length);
			byte[] hashedBytes = sha1.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0, len = hashedBytes.length; i < len; i++) {
				sb.append((Integer.toString(
						(hashedBytes[i] & 0xff) + 0x100, 16)).substring(1));
			}
			hash = sb.toString();
		} catch (Exception e) {
			// Any failure, including a null input, gives an empty string rather than an exception.
			hash = "";
		}
		return hash;
	}
	
	/**
	 * 对字符串计算MD5的匹配值
	 * @param md5Str 需要计算的字符串
	 * @return 返回计算的结果
	 */
	public static String string2MD5(String md5Str) {
		String md5_result = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			// Encodes with the platform default charset, like String2SHA1.
			md5.update(md5Str.getBytes());

			byte[] md5byte = md5.digest();
			// Gives 32 hex characters. If MD5 is unavailable the result stays null.
			md5_result = bufferToHex(md5byte);
		} catch (NoSuchAlgorithmException e) {
		}
		return md5_result;
	}
}
