/*
 * Turns a tap on a news row into a signed detail request for that row's message id, which
 * NewsDetailCallback answers.
 */
package com.obsalio.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.obsalio.api.SDK7477;
import com.obsalio.data.MessageItem;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

final class NewsItemClickListener implements AdapterView.OnItemClickListener {
    final NewsFragment fragment;

    NewsItemClickListener(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is set by NewsListCallback, and position indexes the item list built from
        // the last list reply.
        MessageItem item = fragment.adapter.getMessageItem(position);
        // 从服务器读取消息正文
        Map<String, String> args = new HashMap<String, String>();
        args.put("appid", SDK7477.getInstance().getAppId(fragment.activity));
        args.put("uid", fragment.userInfo.getUid());
        args.put("id", item.getMsgId());
        args.put("style", "1");
        args.put("ts", System.currentTimeMillis() + "");
        // sign covers every parameter put before it, including style 1 and the ts timestamp, so it
        // has to be added last.
        args.put("sign", Util.getSign(args, SDK7477.getInstance().getAppKey(fragment.activity)));
        fragment.httpService.getNewsDetail(args).enqueue(new NewsDetailCallback(fragment));
    }

}
