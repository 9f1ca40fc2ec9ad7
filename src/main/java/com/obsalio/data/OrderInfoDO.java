/*
 * Holds one order's amount, number, texts, callback URL, status, server id and orientation, and
 * flattens them into an Android Parcel. writeToParcel and the Parcel constructor form a pair that
 * must list the fields in the same order and with the same types. OrderInfoDOCreator calls that
 * constructor when the framework rebuilds the object. Every field can be changed through setters
 * and starts at 0 or null.
 */
package com.obsalio.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SDK订单信息对象，通过 Parcelable 序列化
 */
public class OrderInfoDO implements Parcelable {
    /**
     * Android finds this public static field by the name CREATOR when unparcelling; it delegates
     * to OrderInfoDOCreator.
     */
    public static final Creator<OrderInfoDO> CREATOR = new OrderInfoDOCreator();
    private double amount; //SDK 充值订单金额
    private String orderNo; //SDK 充值订单编号
    private String subject; //SDK 充值 主题
    private String body;   //SDK 充值 描述
    private String extra;  //透传参数

    private String callbackUrl;
    private int status;
    private String serverId; //游戏区服 id
    private int orientation; //屏幕方向

    public OrderInfoDO() {
    }

    public final double getAmount() {
        return amount;
    }

    public final void setAmount(double amount) {
        this.amount = amount;
    }

    public final String getOrderNo() {
        return orderNo;
    }

    public final void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public final String getSubject() {
        return subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must go in at the same position here and in OrderInfoDO(Parcel). A mismatch
        // shifts every later read; for example, status would be read from bytes that were written
        // for a different field.
        dest.writeDouble(amount);
        dest.writeString(orderNo);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(extra);
        dest.writeString(callbackUrl);
        dest.writeInt(status);
        dest.writeString(serverId);
        dest.writeInt(orientation);
    }

    /**
     * Reads in writeToParcel's order. Strings written as null come back as null.
     */
    protected OrderInfoDO(Parcel in) {
        amount = in.readDouble();
        orderNo = in.readString();
        subject = in.readString();
        body = in.readString();
        extra = in.readString();
        callbackUrl = in.readString();
        status = in.readInt();
        serverId = in.readString();
        orientation = in.readInt();
    }

    public final String getCallbackUrl() {
        return callbackUrl;
    }

    public final void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getServerId() {
        return serverId;
    }

    public final void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public final int getOrientation() {
        return orientation;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
