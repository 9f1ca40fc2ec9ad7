/*
 * Turns PayFragment's result messages into a pay listener callback. Success 1001 records analytics
 * and reports 2000, cancel 1002 reports 2002, and failure 1003 reports 2001. In each case
 * payInfo's message is set to the matching string first.
 */
package com.obsalio.app.fragment;

import android.os.Handler;
import android.os.Message;

import com.obsalio.data.AccountStore;
import com.obsalio.util.ListenerHolder;
import com.obsalio.util.R;
import com.umeng.analytics.game.UMGameAgent;
import com.lanrenia.sdk.analy.api.AnalyAgent;

final class PayHandlerCallback implements Handler.Callback {
    final PayFragment fragment;

    PayHandlerCallback(PayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {

        String result;

        switch (msg.what) {

            case 1001: // 支付成功

                result = fragment.getString(R.StringIds.paySuccess);
                // 同步返回信息
                fragment.payInfo.setMsg(result);

                // 统计
                UMGameAgent.pay(fragment.payInfo.getMoney(), fragment.payInfo.getGoodsname(), 1,
                        fragment.payInfo.getMoney() * fragment.orderInfo.getStatus(), fragment.payInfo.getPayCode());

                // 统计
                AnalyAgent.getInstance().payAnalysis(AccountStore.getPrimaryUser().getUid(),
                        AccountStore.getPrimaryUser().getUsername(), fragment.payInfo.getOrderid(),
                        fragment.payInfo.getMoney() + "");
                // 支付回调
                ListenerHolder.payListener.callback(2000, fragment.payInfo);
                // A callbackUrl of "1" calls submitSecureRequest with an empty url and the success
                // text as the tip, so only the superclass call and a loading dialog run before the
                // activity closes.
                if ("1".equals(fragment.orderInfo.getCallbackUrl())) {
                    fragment.submitSecureRequest("", result);
                }
                break;

            case 1002: // 取消支付

                result = fragment.getString(R.StringIds.payCancel);
                // 同步返回信息
                fragment.payInfo.setMsg(result);

                // 支付回调
                ListenerHolder.payListener.callback(2002, fragment.payInfo);
                break;

            case 1003: // 支付失败

                result = fragment.getString(R.StringIds.payFail);
                // 同步返回信息
                fragment.payInfo.setMsg(result);

                // 支付回调
                ListenerHolder.payListener.callback(2001, fragment.payInfo);
                break;

        }

        // Runs for every what value, including unknown ones, so the page closes even when no
        // listener callback was made.
        fragment.finishActivity();

        // Returning false lets Handler.handleMessage run as well.
        return false;
    }
}
