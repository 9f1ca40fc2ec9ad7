/*
 * Stand-in for the SwiftPass (WeChat H5 pay) SDK class com.switfpass.pay.activity.PayPlugin (not
 * served by any registry). The real plugin opens its pay page and hands the outcome back to the
 * calling activity's onActivityResult, with the extra "resultCode". This stand-in opens nothing
 * and pays nothing: it posts that result to the activity on the main thread, with resultCode
 * "cancel", unless a test has called setNextResultCode("success") first.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

import java.lang.reflect.Method;

public class PayPlugin {

    private static final String TAG = "PayPlugin(stand-in)";
    private static final String RESULT_CANCEL = "cancel";
    private static final int REQUEST_CODE = 0x51;

    private static volatile String nextResultCode = RESULT_CANCEL;

    /**
     * For tests only: the next unifiedH5Pay answers with this resultCode ("success" = paid), then
     * the answer goes back to "cancel".
     */
    public static void setNextResultCode(String resultCode) {
        nextResultCode = resultCode;
    }

    public static void unifiedH5Pay(final Activity activity, RequestMsg msg) {
        final String resultCode = nextResultCode;
        nextResultCode = RESULT_CANCEL;
        Log.d(TAG, "unifiedH5Pay tokenId=" + msg.getTokenId() + " tradeType=" + msg.getTradeType()
                + " -> " + resultCode);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("resultCode", resultCode);
                int code = "success".equalsIgnoreCase(resultCode) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                try {
                    // onActivityResult is protected; the real plugin reaches it through the
                    // activity-result path of its own pay activity.
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, code, data);
                } catch (Exception e) {
                    Log.e(TAG, "cannot deliver the pay result", e);
                }
            }
        });
    }
}
