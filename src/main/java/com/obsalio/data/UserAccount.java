/*
 * A plain account record, filled either from a server UserBean or through setters; AccountStore
 * caches it and writes its fields to the database. The getters return stored values, except
 * getNickname, which turns null into an empty string. Three helpers turn phoneType, idCard and
 * accountType into booleans. Because it is Serializable and no field is transient, Java
 * serialization writes every field.
 */
package com.obsalio.data;

import android.text.TextUtils;

import com.obsalio.bean.UserBean;

import java.io.Serializable;

/**
 * SDK 用户账号数据
 */
public final class UserAccount implements Serializable {

    //用户id
    private String uid;
    //账号
    private String username;
    //角色信息
    private String prinfo;
    //令牌
    private String accessToken;
    //真实姓名
    private String realName;
    //自动登录标记
    private boolean autoLogin;
    //昵称
    private String nickname;
    //手机号
    private String phone;
    //手机号绑定状态
    private int phoneType;
    //账号类型
    private int accountType;
    //身份证号
    private String idCard;

    /**
     * Leaves every String null, every int 0 and autoLogin false.
     */
    public UserAccount() { }

    /**
     * Copies nine fields from the bean. realName and autoLogin are not copied and keep their
     * defaults, null and false.
     */
    public UserAccount(UserBean bean) {
        uid = bean.getUid();
        username = bean.getUsername();
        accessToken = bean.getAccessToken();
        prinfo = bean.getPrinfo();
        nickname = bean.getNickname();
        phone = bean.getPhone();
        phoneType = bean.getPhoneType();
        accountType = bean.getAccountType();
        idCard = bean.getIdCard();
    }

    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getPrinfo() {
        return prinfo;
    }

    public final void setPrinfo(String prinfo) {
        this.prinfo = prinfo;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getRealName() {
        return realName;
    }

    public final void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * No getter reads autoLogin back, and AccountStore.saveUser does not store it.
     */
    public final void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public final String getNickname() {
        // Both null and "" give "", so AccountStore.saveUser never stores a null nickname.
        return TextUtils.isEmpty(nickname) ? "" : nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final int getPhoneType() {
        return phoneType;
    }

    public final void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public final int getAccountType() {
        return accountType;
    }

    public final void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public final String getIdCard() {
        return idCard;
    }

    public final void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * 判断手机号绑定状态是否为1
     */
    public final boolean isPhoneBound() {
        // True only for exactly 1; 0, 2 or any other value gives false.
        return phoneType == 1;
    }

    /**
     * 判断是否已有身份证号
     */
    public final boolean hasIdCard() {
        // TextUtils.isEmpty treats both null and "" as absent, while a string of spaces counts as
        // present.
        return !TextUtils.isEmpty(idCard);
    }

    /**
     * 判断账号类型是否为2
     */
    public final boolean isAccountTypeTwo() {
        // This is the same test AccountStore.getSecondaryUser applies when it picks its cached
        // account.
        return accountType == 2;
    }
}
