/*
 * Gift pack as received from the server, exposed only through getters. The received flag decides
 * whether a list row shows cardNum or cardContent.
 */
package com.obsalio.bean;

/**
 * 礼包 (members/get_libao); Gson fills the fields by their names.
 */
public class GiftbagBean {
	private String cardTypeId;
	private String name;
	private String logo;
	private String cardContent;
	private String cardNum;
	private boolean received;

	public String getCardTypeId() {
		return cardTypeId;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getCardContent() {
		return cardContent;
	}

	public String getCardNum() {
		return cardNum;
	}

	public boolean isReceived() {
		return received;
	}
}
