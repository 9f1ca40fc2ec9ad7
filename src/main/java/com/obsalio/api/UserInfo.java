/*
 * Read-only holder for an app id, sign, username, pr_info and tc; the class has getters but no
 * setters or constructor that takes values.
 */
package com.obsalio.api;

public class UserInfo {
	private String appid;
	private String sign;
	private String username;
	private String pr_info;
	private String tc;

	public String getAppid() {
		return appid;
	}

	public String getSign() {
		return sign;
	}

	public String getUsername() {
		return username;
	}

	public String getPr_info() {
		return pr_info;
	}

	public String getTc() {
		return tc;
	}
}
