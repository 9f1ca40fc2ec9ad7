package com.obsalio.api;

import static org.junit.Assert.assertEquals;

import com.obsalio.SdkTestBase;

import org.junit.Test;

public class InitTest extends SdkTestBase {

	@Test
	public void initCompletesOnceAgainstTheServer() throws Exception {
		initSdk();
		assertEquals("[complete]", initCalls.toString());
	}
}
