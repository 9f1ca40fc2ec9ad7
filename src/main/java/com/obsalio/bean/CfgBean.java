package com.obsalio.bean;

/**
 * SDK 配置/开关 (game/getSdkstatus, pay/wapSwitch, index/getUmengAppKey); Gson fills the fields by their names.
 */
public class CfgBean {
	private int status;
	private int defaultStatus;
	private boolean trialInAble;
	private boolean phoneInAble;
	private boolean unameInAble;

	public int getStatus() {
		return status;
	}

	public int getDefaultStatus() {
		return defaultStatus;
	}

	public boolean isTrialInAble() {
		return trialInAble;
	}

	public boolean isPhoneInAble() {
		return phoneInAble;
	}

	public boolean isUnameInAble() {
		return unameInAble;
	}
}
