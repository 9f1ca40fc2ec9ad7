/*
 * Handles the message-list reply for the floating view. A successful reply whose ret equals
 * HttpService.OK shows fifthIcon when any item has has_read of 0 and hides it otherwise; another
 * ret only logs its message. HTTP errors and network failures leave the icon as it was.
 */
package com.obsalio.widget;

import android.view.View;

import com.obsalio.bean.NewsListBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.net.retrofit.HttpService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消息列表结果：有未读消息时显示消息中心的红点。
 */
final class NewsCallback implements Callback<ObjectBean<NewsListBean>>
{
    final FloatView floatView;

    NewsCallback(FloatView floatView)
    {
        this.floatView = floatView;
    }

    @Override
    public void onResponse(Call<ObjectBean<NewsListBean>> call, Response<ObjectBean<NewsListBean>> response)
    {
        floatView.logger.logInfo(response.toString());
        if (response.isSuccessful())
        {
            ObjectBean<NewsListBean> body = response.body();
            if (body.getRet() == HttpService.OK)
            {
                boolean unread = false;
                // The loop keeps going after an unread item; only whether at least one exists
                // matters, so an empty list leaves unread false and hides the icon.
                for (NewsListBean.Item news : body.data.getList())
                {
                    if (news.getHas_read() == 0)
                    {
                        unread = true;
                    }
                }
                floatView.fifthIcon.setVisibility(unread ? View.VISIBLE : View.GONE);
            } else
            {
                floatView.logger.logError(body.getMsg());
            }
        }
    }

    @Override
    public void onFailure(Call<ObjectBean<NewsListBean>> call, Throwable t)
    {
        floatView.logger.logError(t.getMessage());
    }
}
