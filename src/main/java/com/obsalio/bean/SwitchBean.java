package com.obsalio.bean;

/**
 * 防沉迷开关 (pay/fcmSwitch); Gson fills the fields by their names.
 */
public class SwitchBean {
	private int loginFCM;
	private int payFCM;
	private int activeFCM;
	private int rgtFCM;
	private int defaultFCM;

	public int getLoginFCM() {
		return loginFCM;
	}

	public int getPayFCM() {
		return payFCM;
	}

	public int getActiveFCM() {
		return activeFCM;
	}

	public int getRgtFCM() {
		return rgtFCM;
	}

	public int getDefaultFCM() {
		return defaultFCM;
	}
}
