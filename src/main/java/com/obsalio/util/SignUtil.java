/*
 * Hashes the UTF-8 bytes of content with MD5 into 32 lowercase hex characters.
 */
package com.obsalio.util;

import java.security.MessageDigest;

/**
 * 请求签名: 拼好的字符串取 MD5, 小写十六进制.
 */
public final class SignUtil {

	public static String sign(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte gives
				// exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when hashing throws, including on null content; the caller then gets null.
		return null;
	}
}
