package com.obsalio.bean;

/**
 * 绑定身份证 (members/bindIdcard) 返回的 data; 调用方不读取其中的内容.
 */
public class IDCardBean {
}
