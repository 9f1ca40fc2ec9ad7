/*
 * Plain holder for a payment: either just a message, or an order id, goods name, amount, virtual
 * coin amount, pay channels, pay code and pay version, each readable and replaceable through its
 * own getter and setter.
 */
package com.obsalio.api;

public class PayInfo {

	/**
	 * Message-only form; the other strings stay null and money, virtualCoin and payCode stay 0.
	 */
	public PayInfo(String msg) {
		this.msg = msg;
	}

	/**
	 * Takes payCode before payVersion, the reverse of the field declaration order; msg stays null
	 * in this form.
	 */
	public PayInfo(String orderid, String goodsname, double money,
			double virtualCoin, String payChannels, int payCode,
			String payVersion) {
		this.orderid = orderid;
		this.goodsname = goodsname;
		this.money = money;
		this.virtualCoin = virtualCoin;
		this.payChannels = payChannels;
		this.payCode = payCode;
		this.payVersion = payVersion;
	}

	/**
	 * Joins every field as name==value pairs separated by commas, printing null for any unset
	 * string.
	 */
	@Override
	public String toString() {
		return "msg==" + msg + ",orderid==" + orderid + ",goodsname=="
				+ goodsname + ",money==" + money + ",virtualCoin=="
				+ virtualCoin + ",payChannels==" + payChannels + ",payCode=="
				+ payCode + ",payVersion==" + payVersion;
	}

	private String msg;
	private String orderid;
	private String goodsname;
	private double money;
	private double virtualCoin;
	private String payChannels;
	private String payVersion;
	private int payCode;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getPayChannels() {
		return payChannels;
	}

	public void setPayChannels(String payChannels) {
		this.payChannels = payChannels;
	}

	public String getPayVersion() {
		return payVersion;
	}

	public void setPayVersion(String payVersion) {
		this.payVersion = payVersion;
	}

	public int getPayCode() {
		return payCode;
	}

	public void setPayCode(int payCode) {
		this.payCode = payCode;
	}

	public double getVirtualCoin() {
		return virtualCoin;
	}

	public void setVirtualCoin(double virtualCoin) {
		this.virtualCoin = virtualCoin;
	}
}
