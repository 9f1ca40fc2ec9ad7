/*
 * Holds one string that Gson fills from a JSON field named "default", with a plain getter and
 * setter.
 */
package com.lanrenia.sdk.analy.bean;

import com.google.gson.annotations.SerializedName;

public class DefaultBean {

    @SerializedName("default")
    private String nullStr;

    public String getNullStr() {
        return nullStr;
    }

    public void setNullStr(String nullStr) {
        this.nullStr = nullStr;
    }
}
