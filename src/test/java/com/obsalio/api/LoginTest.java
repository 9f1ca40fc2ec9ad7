package com.obsalio.api;

import static org.junit.Assert.assertEquals;

import com.obsalio.SdkTestBase;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

	@Test
	public void playerLogsInByNameAndPassword() throws Exception {
		initSdk();
		loginByName("player01", "secret01");
		assertEquals(1, loginCalls.size());
	}
}
