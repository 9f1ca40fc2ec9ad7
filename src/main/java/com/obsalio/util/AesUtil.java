/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding and returns the result as Base64
 * without line breaks. The key is the platform-default byte encoding of the key string, used as
 * the raw key.
 */
package com.obsalio.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {

	public static String encrypt(String keyVal, String plainText) {
		byte[] bytes = null;
		try{
			Key key = createKey(keyVal);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			bytes = cipher.doFinal(plainText.getBytes());
		}catch(Exception e){
			// Any failure ends up as an unchecked IllegalStateException, including a key whose
			// byte length is not a valid AES size (16, 24 or 32).
			throw new IllegalStateException(e);
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private static Key createKey(String keyVal) {
		Key key = null;
		try{
			key = new SecretKeySpec(keyVal.getBytes(), "AES");
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return key;
	}
}
