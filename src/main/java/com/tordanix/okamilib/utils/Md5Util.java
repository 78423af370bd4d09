/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 lowercase hex
 * characters, or an empty string when the digest cannot be computed.
 */
package com.tordanix.okamilib.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p> Static helper class to execute MD5
 */
public class Md5Util {

	public static String getMD5(String str) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			digest = md.digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (digest == null) {
			return "";
		}

		StringBuilder builder = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and then "ff".
			int result = ((int) b) & 0x000000ff;
			// Pads single hex digits, e.g. 10 gives "a" and becomes "0a", keeping two characters
			// per byte.
			if (result < 0x10) {
				builder.append("0");
				//一位的转成16进制后是两位的
			}
			builder.append(Integer.toHexString(result));
		}
		return builder.toString();
	}
}
