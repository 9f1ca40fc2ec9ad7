/*
 * Handles the one-key web pay reply. On success it launches SDKActivity at its HTMLWEB position
 * with the returned payment URL and closes the pay screen. A non-OK ret shows the server message
 * as a toast and logs it.
 */
package com.obsalio.app.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.obsalio.app.SDKActivity;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.OrderInfoBean;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class WapPayCallback implements Callback<ObjectBean<OrderInfoBean>> {
    final PayFragment fragment;

    WapPayCallback(PayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<ObjectBean<OrderInfoBean>> call, Response<ObjectBean<OrderInfoBean>> response) {
        fragment.logger.logInfo(response.toString());
        if (response.isSuccessful()) {
            ObjectBean<OrderInfoBean> body = response.body();
            // Only a 2xx body whose ret equals HttpService.OK opens the page; a non-2xx reply does
            // nothing and the pay screen stays open.
            if (body.getRet() == HttpService.OK) {
                fragment.logger.logInfo(body.getMsg());
                // 打开支付页面
                Bundle bundle = new Bundle();
                bundle.putString("KEY_FMT_EXTRAS", body.data.getUrl());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The URL travels under KEY_FMT_EXTRAS, the same key PayFragment reads its order
                // from, and the new page is marked non-cancelable and full-screen.
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_THEME", R.StyleIds.activityFullScreen);
                intent.putExtra("KEY_POSITION", SDKActivity.HTMLWEB);
                intent.setClass(fragment.activity, SDKActivity.class);
                fragment.activity.startActivity(intent);
                fragment.finishActivity();
            } else {
                Util.showToastShort(fragment.activity, body.getMsg());
                fragment.logger.logError(body.getMsg());
            }
        }
    }

    /**
     * Failure is only logged: no toast, no handler message, and the pay screen stays open.
     */
    @Override
    public void onFailure(Call<ObjectBean<OrderInfoBean>> call, Throwable t) {
        fragment.logger.logError(t.getMessage());
    }

}
