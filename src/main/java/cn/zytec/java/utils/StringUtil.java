package cn.zytec.java.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {
	private static final int MAX_MSG_COUNT = 99;

	/**
	 * True for null, "" and text made only of whitespace.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Like String.trim(), but null gives "".
	 */
	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes of str.
	 */
	public static String toMD5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Badge text for a count of new messages: the number itself, or "99+" above 99.
	 */
	public static String genNewMsgCountString(int count) {
		return count > MAX_MSG_COUNT ? MAX_MSG_COUNT + "+" : String.valueOf(count);
	}
}
