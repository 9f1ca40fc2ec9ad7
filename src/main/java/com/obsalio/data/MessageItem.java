/*
 * An immutable snapshot of one NewsListBean.Item: the constructor copies the id, title, send time
 * and read flag once, and only getters follow.
 */
package com.obsalio.data;

import com.obsalio.bean.NewsListBean;

/**
 * 站内消息数据类
 */
public final class MessageItem {

    private String msgId;
    private String title;
    private long sendTime;

    private int hasRead; //是否已读
    /**
     * hasRead keeps the raw int from getHas_read; it is not mapped to a boolean.
     */
    public MessageItem(NewsListBean.Item item) {
        msgId = item.getId();
        title = item.getTitle();
        sendTime = item.getSendtime();
        hasRead = item.getHas_read();
    }

    public final String getMsgId() {
        return msgId;
    }

    public final String getTitle() {
        return title;
    }

    public final long getSendTime() {
        return sendTime;
    }

    public final int getHasRead() {
        return hasRead;
    }
}
