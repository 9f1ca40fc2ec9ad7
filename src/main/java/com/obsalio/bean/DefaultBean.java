package com.obsalio.bean;

/**
 * 只带 ret/msg 的返回里的 data; 调用方不读取其中的内容.
 */
public class DefaultBean {
}
