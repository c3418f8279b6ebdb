/*
 * Computes the hex MD5 of a string's UTF-8 bytes. Null input or a failed digest yields an empty
 * string, and encode makes the same call.
 */
package com.pelnelio.base.tools;

import java.security.MessageDigest;

public class MD5 {

	public static String md5(String text) {
		if (text == null) return "";
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff makes each byte a 0–255 value, so -1 prints as "ff" and the result
			// is 32 lowercase hex digits.
			for (byte b : hash) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String encode(String text) {
		return md5(text);
	}
}
