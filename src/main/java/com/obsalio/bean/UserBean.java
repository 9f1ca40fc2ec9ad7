/*
 * Holds the user data returned on login or registration, filled by Gson through field names. uid,
 * username and accessToken have only getters, so they come from the reply alone; the other fields
 * have setters and can be changed after parsing.
 */
package com.obsalio.bean;

/**
 * 登录/注册返回的用户信息; Gson fills the fields by their names.
 */
public class UserBean {
	private String uid;
	private String username;
	private String accessToken;
	private String prinfo;
	private String nickname;
	private String phone;
	/**
	 * Gson leaves the int fields at 0 when the reply omits them.
	 */
	private int phoneType;
	private int accountType;
	private String idCard;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getPrinfo() {
		return prinfo;
	}

	public void setPrinfo(String prinfo) {
		this.prinfo = prinfo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}
