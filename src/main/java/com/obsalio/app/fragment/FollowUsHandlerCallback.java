/*
 * Maps FollowUsFragment's request results onto followListener: 1000 calls back with 2000 and an
 * empty string, and 1001 with 2001 and msg.obj as text ("null" when it is null).
 */
package com.obsalio.app.fragment;

import android.os.Handler;
import android.os.Message;

final class FollowUsHandlerCallback implements Handler.Callback {

    final FollowUsFragment fragment;

    FollowUsHandlerCallback(FollowUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000: {
                fragment.followListener.callback(2000, "");
            }
                break;
            case 1001: {
                fragment.followListener.callback(2001, String.valueOf(msg.obj));
            }
                break;
        }
        return false;
    }
}
