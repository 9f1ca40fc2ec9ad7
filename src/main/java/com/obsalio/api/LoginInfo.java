/*
 * Mutable holder for a login result: either a message alone, or a user id, user name and token,
 * with nickname and every other field settable afterwards.
 */
package com.obsalio.api;

public class LoginInfo {
	private String msg;
	private String uid;
	private String userName;
	private String nickName;
	private String token;

	public LoginInfo() {

	}

	/**
	 * Message-only form; uid, names and token stay null.
	 */
	public LoginInfo(String msg) {
		this.msg = msg;
	}

	public LoginInfo(String uid, String userName, String token) {
		super();
		this.uid = uid;
		this.userName = userName;
		this.token = token;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMsg() {
		return msg;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Text form lists message, uid, user name and token, but not nickName.
	 */
	@Override
	public String toString() {
		return "{" + "msg='" + msg + '\'' + ", uid='" + uid + '\''
				+ ", userName='" + userName + '\'' + ", token='" + token + '\'' + '}';
	}
}
