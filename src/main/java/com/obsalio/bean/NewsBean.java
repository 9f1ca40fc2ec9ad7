package com.obsalio.bean;

/**
 * 消息详情 (members/getMessageDetail); Gson fills the fields by their names.
 */
public class NewsBean {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
