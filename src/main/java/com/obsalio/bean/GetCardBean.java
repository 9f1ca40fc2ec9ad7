package com.obsalio.bean;

/**
 * 领取礼包卡号 (members/get_card); Gson fills the fields by their names.
 */
public class GetCardBean {
	private String cardNum;

	public String getCardNum() {
		return cardNum;
	}
}
