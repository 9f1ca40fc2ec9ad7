/*
 * Holds one reply from the statistics server as a code, a message and a typed data payload; only
 * code and msg have getters.
 */
package com.lanrenia.sdk.analy.bean;

/**
 * 统计服务器返回: code (200 为成功), msg, data.
 */
public class BaseBean<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
