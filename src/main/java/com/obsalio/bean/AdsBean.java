package com.obsalio.bean;

/**
 * 广告/公告信息 (game/ads); Gson fills the fields by their names.
 */
public class AdsBean {
	private long addTime;
	private long endTime;
	private String title;
	private String description;

	public long getAddTime() {
		return addTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
