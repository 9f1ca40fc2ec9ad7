/*
 * Message list reply holding items that each have an id, a title, a numeric send time and an int
 * read flag, all reachable only through getters.
 */
package com.obsalio.bean;

import java.util.List;

/**
 * 消息列表 (members/getMessageList).
 */
public class NewsListBean {
	private List<Item> list;

	/**
	 * Returns the parsed list as is, which can be null when the reply carries no list.
	 */
	public List<Item> getList() {
		return list;
	}

	/**
	 * 一条消息.
	 */
	public static class Item {
		private String id;
		private String title;
		private long sendtime;
		private int has_read;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public long getSendtime() {
			return sendtime;
		}

		public int getHas_read() {
			return has_read;
		}
	}
}
