/*
 * Read-only holder for the user profile reply, filled by Gson by field name; strings stay null and
 * phoneStatus stays 0 when the reply omits them.
 */
package com.obsalio.bean;

/**
 * 用户信息 (members/index); Gson fills the fields by their names.
 */
public class UserInfoBean {
	private String phone;
	private int phoneStatus;
	private String idCard;
	private String showAccount;
	private String birthday;
	private String nickname;
	private String gender;

	public String getPhone() {
		return phone;
	}

	public int getPhoneStatus() {
		return phoneStatus;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getShowAccount() {
		return showAccount;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}
}
