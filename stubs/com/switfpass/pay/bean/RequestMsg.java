/*
 * Stand-in for the SwiftPass (WeChat H5 pay) SDK class com.switfpass.pay.bean.RequestMsg (not
 * served by any registry). Only the members this project calls.
 */
package com.switfpass.pay.bean;

public class RequestMsg {

    private String tokenId;
    private String tradeType;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
