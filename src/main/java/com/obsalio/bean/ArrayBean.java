package com.obsalio.bean;

import java.util.List;

/**
 * 服务器返回: ret (0 为成功), msg, 以及一个数据列表 data.
 */
public class ArrayBean<T> {
	private int ret;
	private String msg;
	public List<T> data;

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}
}
