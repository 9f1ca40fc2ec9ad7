/*
 * Handler callback for NewsFragment: message 1000 closes the hosting activity and every other
 * message is ignored. Returning false lets the Handler's own handleMessage run as well.
 */
package com.obsalio.app.fragment;

import android.os.Handler;
import android.os.Message;

final class NewsHandlerCallback implements Handler.Callback {
    final NewsFragment fragment;

    NewsHandlerCallback(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                // 关闭页面
                fragment.finishActivity();
                break;
            default:
                break;
        }
        return false;
    }

}
