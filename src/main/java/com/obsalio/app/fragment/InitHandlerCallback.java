/*
 * Counts every init message in the fragment's initCount and, on the fifth, reports to the listener
 * and finishes the activity; the kind of that fifth message alone decides between onInitComplete
 * and onInitError.
 */
package com.obsalio.app.fragment;

import android.os.Handler;
import android.os.Message;

final class InitHandlerCallback implements Handler.Callback {
    final InitFragment fragment;

    InitHandlerCallback(InitFragment initFragment) {
        this.fragment = initFragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // For example, the sequence 1001, 1000, 1000, 1000, 1000 ends in onInitComplete.
        this.fragment.initCount += 1;
        switch (msg.what) {
            case 1000: // 初始化步骤完成
                if (this.fragment.initCount == 5) {
                    this.fragment.listener.onInitComplete();
                    this.fragment.finishActivity();
                }
                break;
            case 1001: // 初始化步骤出错
                this.fragment.logger.logError("SDK7477 init error," + msg.obj.toString());
                if (this.fragment.initCount == 5) {
                    this.fragment.listener.onInitError();
                    this.fragment.finishActivity();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
