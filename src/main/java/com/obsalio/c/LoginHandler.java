/*
 * Turns login outcome messages posted to this handler into results for the game's login listener.
 * A message's what field picks the outcome, and for server results arg1 tells how the user signed
 * in. On either success path the user is counted for analytics, the hosting activity is closed and
 * the listener gets uid, username and token with code 2000.
 */
package com.obsalio.c;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.obsalio.api.CallbackListener;
import com.obsalio.api.LoginInfo;
import com.obsalio.bean.UserBean;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.database.UserDatabase;
import com.obsalio.util.ListenerHolder;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.umeng.analytics.game.UMGameAgent;
import com.lanrenia.sdk.analy.api.AnalyAgent;

public final class LoginHandler extends Handler {
    private final String tag = LoginHandler.class.getSimpleName();
    private final Logger logger = Logger.create(tag, "GameSDK");

    /**
     * The MSG_ values are matched against Message.what; the ARG_ values are matched against
     * Message.arg1, and only in the MSG_LOGIN_RESULT branch.
     */
    public final int MSG_LOGIN_SUCCESS = 1000;//登录成功
    public final int MSG_LOGIN_RESULT = 1001;
    public final int MSG_FAILURE = 1002;
    public final int MSG_EXCEPTION = 1003;

    public final int ARG_REGISTER = 12;
    public final int ARG_ACCOUNT_LOGIN = 13;
    public final int ARG_TOURIST_LOGIN = 14;
    public final int ARG_DEVICE_LOGIN = 15;

    private FragmentActivity activity;
    private Context context;
    /**
     * Read once, when the handler is constructed, so a listener assigned to ListenerHolder
     * afterwards is not used by this instance.
     */
    private CallbackListener<LoginInfo> callbackListener = ListenerHolder.loginListener;

    public LoginHandler(FragmentActivity activity) {
        this.activity = activity;
        context = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A fresh LoginInfo for each message, so no field set for one outcome carries over into
        // the next callback.
        LoginInfo loginInfo = new LoginInfo();
        switch (msg.what) {
            case MSG_LOGIN_SUCCESS:
                // This path expects an already stored UserAccount in obj and writes nothing to the
                // database, unlike MSG_LOGIN_RESULT.
                UserAccount account = (UserAccount) msg.obj;
                Util.loginSuccess(context);
                finishActivity();
                AnalyAgent.getInstance().loginCount(account.getUid(), account.getUsername());
                UMGameAgent.onProfileSignIn(account.getUid());
                loginInfo.setUid(account.getUid());
                loginInfo.setUserName(account.getUsername());
                loginInfo.setToken(account.getAccessToken());
                callbackListener.callback(2000, loginInfo);
                break;
            case MSG_LOGIN_RESULT:
                UserBean userBean = (UserBean) msg.obj;
                // The server bean becomes a UserAccount, is saved, and only then is the
                // AccountStore cache cleared, so the next cache read sees the new row.
                // peekInstance requires that UserDatabase.getInstance ran earlier, since it
                // returns null otherwise.
                UserAccount user = new UserAccount(userBean);
                UserDatabase.peekInstance().saveUser(user);
                AccountStore.clearCache();
                Util.loginSuccess(context);
                finishActivity();
                // 账号类型：1 普通账号，3 手机账号，2 设备/游客账号
                if (user.getAccountType() == 1) {
                    // For normal accounts arg1 only separates registration from every other
                    // sign-in; ARG_ACCOUNT_LOGIN falls into the login count.
                    if (msg.arg1 == ARG_REGISTER) {
                        AnalyAgent.getInstance().registerCount(user.getUid(), user.getUsername());
                    } else {
                        AnalyAgent.getInstance().loginCount(user.getUid(), user.getUsername());
                    }

                } else if (user.getAccountType() == 3) {

                    AnalyAgent.getInstance().loginByPhoneCount(user.getUid(), user.getUsername());

                } else if (user.getAccountType() == 2) {
                    // For type 2 any arg1 other than ARG_DEVICE_LOGIN, including
                    // ARG_TOURIST_LOGIN, is counted as a tourist sign-in. Other account types skip
                    // the analytics counts but still get the profile sign-in below.
                    if (msg.arg1 == ARG_DEVICE_LOGIN) {
                        AnalyAgent.getInstance().deviceLoginCount(user.getUid(), user.getUsername());
                    } else {
                        AnalyAgent.getInstance().touristCount(user.getUid(), user.getUsername());
                    }
                }
                UMGameAgent.onProfileSignIn(user.getUid());
                loginInfo.setUid(user.getUid());
                loginInfo.setUserName(user.getUsername());
                loginInfo.setToken(user.getAccessToken());
                callbackListener.callback(2000, loginInfo);
                break;
            case MSG_FAILURE:
                // Failure is reported with the localized cancel-login text and code 2002, and the
                // activity is left open.
                loginInfo.setMsg(activity.getString(R.StringIds.cancelLogin));
                callbackListener.callback(2002, loginInfo);
                break;
            case MSG_EXCEPTION:
                // obj must be non-null here; its text is both logged and passed to the listener
                // with code 2001.
                logger.logError(msg.obj.toString());
                loginInfo.setMsg(msg.obj.toString());
                callbackListener.callback(2001, loginInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Guards against a null activity before finishing it.
     */
    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }
}
