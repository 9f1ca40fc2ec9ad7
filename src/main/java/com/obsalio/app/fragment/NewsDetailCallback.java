/*
 * Handles the server reply for one news item and switches NewsFragment from list mode to detail
 * mode. The body text is shown, the title goes into the header label, the back button appears and
 * the list is hidden. NewsFragment.showList reverses exactly these visibility changes when back is
 * pressed.
 */
package com.obsalio.app.fragment;

import android.view.View;

import com.obsalio.bean.NewsBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.net.retrofit.HttpService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class NewsDetailCallback implements Callback<ObjectBean<NewsBean>>{
    final NewsFragment fragment;

    NewsDetailCallback(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<ObjectBean<NewsBean>> call, Response<ObjectBean<NewsBean>> response) {
        fragment.logger.logInfo(response.toString());
        // Non-2xx responses are dropped without any log beyond the response line; only a body
        // whose ret equals HttpService.OK changes the views, and any other ret is only logged.
        if (response.isSuccessful()) {
            ObjectBean<NewsBean> msg = response.body();
            if (msg.getRet() == HttpService.OK) {
                NewsBean newsBean = msg.data;
                // 显示正文
                fragment.contentText.setText(newsBean.getContent());
                fragment.rightText.setText(newsBean.getTitle());
                fragment.rightText.setVisibility(View.VISIBLE);
                // 标题栏
                fragment.titleIcon.setVisibility(View.GONE);
                fragment.rightIcon.setVisibility(View.VISIBLE);
                fragment.backButton.setVisibility(View.VISIBLE);
                // 新闻列表布局
                fragment.listLayout.setVisibility(View.GONE);
                // 新闻记录
                fragment.contentText.setVisibility(View.VISIBLE);
                fragment.contentText.setVisibility(View.VISIBLE);
                // 新闻列表布局
                fragment.listLayout.setVisibility(View.GONE);
            } else {
                // 获取数据失败
                fragment.logger.logError(msg.getMsg());
            }
        }
    }

    /**
     * A network or conversion failure is only logged, so the list stays on screen.
     */
    @Override
    public void onFailure(Call<ObjectBean<NewsBean>> call, Throwable t) {
        fragment.logger.logError(t.getMessage());
    }
}
