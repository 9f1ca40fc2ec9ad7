/*
 * Receives the news list reply and rebuilds NewsFragment's adapter from it, wrapping each server
 * item in a MessageItem so NewsItemClickListener can later read its message id.
 */
package com.obsalio.app.fragment;

import com.obsalio.app.adapter.NewsAdapter;
import com.obsalio.bean.NewsListBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.data.MessageItem;
import com.obsalio.net.retrofit.HttpService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class NewsListCallback implements Callback<ObjectBean<NewsListBean>>{
    final NewsFragment fragment;

    NewsListCallback(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<ObjectBean<NewsListBean>> call, Response<ObjectBean<NewsListBean>> response) {
        fragment.logger.logInfo(response.toString());
        // Only a 2xx body whose ret equals HttpService.OK replaces the list; any other ret is
        // logged and the previous adapter, if there is one, stays.
        if (response.isSuccessful()) {
            ObjectBean<NewsListBean> msg = response.body();
            if (msg.getRet() == HttpService.OK) {
                NewsListBean newsListBean = msg.data;
                ArrayList<MessageItem> items = new ArrayList<MessageItem>();
                for (NewsListBean.Item news : newsListBean.getList()) {
                    items.add(new MessageItem(news));
                }
                // A new adapter is built on each reply rather than updating the old one; an empty
                // server list yields an empty adapter.
                fragment.adapter = new NewsAdapter(fragment.activity, items);
                fragment.newsList.setAdapter(fragment.adapter);
            } else {
                // 获取数据失败
                fragment.logger.logError(msg.getMsg());
            }
        }
    }

    @Override
    public void onFailure(Call<ObjectBean<NewsListBean>> call, Throwable t) {
        fragment.logger.logError(t.getMessage());
    }

}
