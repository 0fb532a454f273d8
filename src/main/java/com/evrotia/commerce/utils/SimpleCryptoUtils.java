/*
 * Converts between text and uppercase hexadecimal. toHex(String) encodes the string's bytes in the
 * platform default charset, and fromHex(String) parses each pair of hex digits back into one byte
 * and decodes the bytes with that same charset. Null or empty strings come back unchanged.
 * simpleRan returns a random boolean that is true about nine times in ten and logs its draw.
 */
package com.evrotia.commerce.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.Random;

/**
 * <br>
 * 类描述: 简单加/解密的工具类
 * 
 */
@SuppressLint("DefaultLocale")
public class SimpleCryptoUtils {

	private final static String HEX = "0123456789ABCDEF";

	/**
	 * 字符串加密
	 */
	public static String toHex(String str) {
		if (!TextUtils.isEmpty(str)) {
			return toHex(str.getBytes());
		}
		return str;
	}

	/**
	 * 字符串解密
	 */
	public static String fromHex(String str) {
		if (!TextUtils.isEmpty(str)) {
			return new String(toByte(str));
		}
		return str;
	}

	/**
	 * 字符串转由十六进制字符串转换为byte数组
	 * 
	 * @param hexString
	 *            the hex string
	 * @return byte数组
	 */
	public static byte[] toByte(String hexString) {
		// An odd trailing character is dropped: "ABC" gives len 1 and one byte 0xAB. A non-hex
		// pair makes Integer.valueOf throw NumberFormatException.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			// "FF" parses to 255, and byteValue wraps it to -1.
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		}
		return result;
	}

	/**
	 * byte数组转换为十六进制字符串
	 * 
	 * @param buf
	 *            byte数组
	 * @return 十六进制字符串
	 */
	public static String toHex(byte[] buf) {
		if (buf == null) {
			return "";
		}
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// Masking after the shift drops the sign-extended bits, so byte -1 gives 'F' twice, "FF",
		// not an index out of range.
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	public static boolean simpleRan() {
		boolean ret = true;
		double d = new Random().nextDouble();
		if (d > 0.9f) {
			ret = false;
		}
		com.jb.ga0.commerce.util.LogUtils.d("ranhalf", "num is " + d + " ret="
				+ ret);
		return ret;
	}
}
