package com.obsalio.bean;

/**
 * 服务器返回: ret (0 为成功), msg, 以及一个数据对象 data.
 */
public class ObjectBean<T> {
	private int ret;
	private String msg;
	public T data;

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}
}
