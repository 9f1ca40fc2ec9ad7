package com.obsalio.app.fragment;

import android.os.Handler;
import android.os.Message;

import com.obsalio.bean.UserBean;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;

/**
 * Handles what 1000 by saving msg.obj as the user, setting AccountStore.loggedIn and finishing the
 * host. Returning false lets the handler's own handleMessage run as well.
 */
final class ResultHandler implements Handler.Callback {
    final ActiveFragment host;

    ResultHandler(ActiveFragment host) {
        this.host = host;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                UserBean userBean = (UserBean) msg.obj;
                AccountStore.saveUser(new UserAccount(userBean));
                AccountStore.loggedIn = true;
                host.finishActivity();
                break;
            default:
                break;
        }
        return false;
    }
}
