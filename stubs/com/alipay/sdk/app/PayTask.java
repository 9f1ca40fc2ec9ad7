/*
 * Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask (not served by any registry).
 * Only the members this project calls. It pays nothing: payV2 answers "user cancelled"
 * (resultStatus 6001) unless a test has called setNextResultStatus first.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String TAG = "PayTask(stand-in)";
    private static final String STATUS_CANCELLED = "6001";

    private static volatile String nextResultStatus = STATUS_CANCELLED;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next payV2 answers with this resultStatus ("9000" = paid), then the
     * answer goes back to "6001".
     */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = nextResultStatus;
        nextResultStatus = STATUS_CANCELLED;
        Log.d(TAG, "payV2 " + orderInfo + " -> " + status);
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户取消");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
