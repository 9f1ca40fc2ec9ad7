/*
 * Order reply from the pay endpoints, carrying the order id, the amount paid and coins granted,
 * payment data for the client, and a status, message and url. Every field is reachable only
 * through getters.
 */
package com.obsalio.bean;

/**
 * 下单返回 (pay/sdkpay, pay/onekeywap_begin_pay); Gson fills the fields by their names.
 */
public class OrderInfoBean {
	private String orderId;
	/**
	 * Amounts are held as double, so a value such as 0.1 is not exact; round before showing or
	 * comparing it.
	 */
	private double payMoney;
	private double getCoin;
	private String alipayOrderInfo;
	private String status;
	private String tokenId;
	private String message;
	private String url;

	public String getOrderId() {
		return orderId;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public double getGetCoin() {
		return getCoin;
	}

	public String getAlipayOrderInfo() {
		return alipayOrderInfo;
	}

	public String getStatus() {
		return status;
	}

	public String getTokenId() {
		return tokenId;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}
}
