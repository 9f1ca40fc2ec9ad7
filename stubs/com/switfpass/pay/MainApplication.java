/*
 * Stand-in for the SwiftPass (WeChat H5 pay) SDK class com.switfpass.pay.MainApplication (not
 * served by any registry). Only the trade-type constant this project uses.
 */
package com.switfpass.pay;

public class MainApplication {

    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
