/*
 * Runs the Alipay checkout for one order string away from the main thread. It reports the outcome
 * to PayFragment's handler as a message: the what code picks success or failure handling there,
 * and obj carries the result text.
 */
package com.obsalio.app.fragment;

import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obsalio.data.PayResult;

import java.util.Map;

final class AlipayRunnable implements Runnable {
    final PayFragment fragment;
    private final String orderString;

    AlipayRunnable(PayFragment fragment, String orderString) {
        this.fragment = fragment;
        this.orderString = orderString;
    }

    @Override
    public final void run() {
        PayTask cancel = new PayTask(fragment.getActivity());
        Map<String, String> result = cancel.payV2(orderString, true);
        fragment.logger.logInfo("msp," + result.toString());
        PayResult payResult = new PayResult(result);
        String resultInfo = payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        Message msg = fragment.handler.obtainMessage();
        msg.obj = resultInfo;
        // TextUtils.equals accepts null, so a missing status falls to failure code 1003 instead of
        // throwing; only exactly "9000" counts as success.
        if (TextUtils.equals(resultStatus, "9000")) {
            msg.what = 1001;
        } else {
            msg.what = 1003;
        }
        fragment.payInfo.setPayVersion(cancel.getVersion());
        fragment.handler.sendMessage(msg);
    }
}
