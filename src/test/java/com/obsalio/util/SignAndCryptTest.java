/*
 * Pins down two request helpers. Util.getSign joins the parameter values in sorted key order,
 * appends the key and takes the MD5 hash. SdkConfig.encryptParam encrypts a value with AES and
 * encodes it as Base64, with + and / swapped for ! and -. The md5 helper gives the lowercase hex
 * digest that the expected signatures are compared against.
 */
package com.obsalio.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.obsalio.config.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SignAndCryptTest {

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			// Masking with 0xff turns negative bytes into 0..255, so each byte becomes two hex
			// digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	@Test
	public void signJoinsValuesInKeyOrderThenTheKey() throws Exception {
		Map<String, String> map = new HashMap<>();
		map.put("ts", "100");
		map.put("appid", "7");
		map.put("username", "bob");
		// The keys sort as appid, ts, username, which gives the values 7, 100, bob; appending KEY
		// yields 7100bobKEY.
		assertEquals(md5("7100bobKEY"), Util.getSign(map, "KEY"));
		// A list argument leaves out the keys it names, so dropping username gives 7100KEY.
		assertEquals(md5("7100KEY"), Util.getSign(map, "KEY", Arrays.asList("username")));
		// An array argument sets which keys are used and in what order: username then appid gives
		// bob7KEY.
		assertEquals(md5("bob7KEY"), Util.getSign(map, "KEY", new String[] {"username", "appid"}));
		// An empty map yields null rather than the hash of the key alone.
		assertEquals(null, Util.getSign(new HashMap<String, String>(), "KEY"));
	}

	@Test
	public void encryptParamIsUrlSafeAesOfThePassword() throws Exception {
		String sent = SdkConfig.encryptParam("secret-password-1");
		// The URL-safe swap is undone so that standard Base64 can decode the text.
		String base64 = sent.replace("!", "+").replace("-", "/");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_16_BYTE_KEY".getBytes(), "AES"));
		assertEquals("secret-password-1",
				new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), "UTF-8"));
	}
}
