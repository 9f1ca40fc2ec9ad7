/*
 * Shows the follow-us screen with a QR image and a follow button whose click is only logged.
 * Network results go through handler. Success posts 1000, and a failure or missing network posts
 * 1001 with the reason. FollowUsHandlerCallback turns these into callbacks on the shared string
 * listener taken from ListenerHolder in initData.
 */
package com.obsalio.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.api.CallbackListener;
import com.obsalio.util.ListenerHolder;
import com.obsalio.util.Logger;
import com.obsalio.util.NetworkUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;

public final class FollowUsFragment extends BaseFragment {

    private final String tag = "FollowusFragment";

    private final Logger logger = Logger.create(tag, "SDK7477");

    private ImageView qrImage;

    private Button followButton;

    /**
     * Package-private so FollowUsHandlerCallback can reach it; read from the same ListenerHolder
     * field as ExitFragment's exit listener.
     */
    CallbackListener<String> followListener;

    private Handler handler;

    /**
     * Message codes that FollowUsHandlerCallback maps to listener codes 2000 and 2001.
     */
    private final int successCode = 1000, errorCode = 1001;

    public FollowUsFragment() {
        // Created in the constructor, so the handler is bound to the looper of the constructing
        // thread.
        handler = new Handler(new FollowUsHandlerCallback(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void initData() {
        followListener = ListenerHolder.stringListener;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Views are inflated and wired only once; later calls return the cached rootView.
        if (null == rootView) {
            // 渲染布局
            rootView = inflater.inflate(R.LayoutIds.fmtFollowus, container, false);

            // 设置顶部多功能栏
            titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
            titleIcon.setVisibility(View.VISIBLE);

            closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
            closeButton.setOnClickListener(this);
            closeButton.setVisibility(View.VISIBLE);

            helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
            helpButton.setOnClickListener(this);
            // Help is wired but hidden; close is the visible header action.
            helpButton.setVisibility(View.GONE);

            // 设置多功能栏中间文字
            titleView = (TextView) findViewById(R.ViewIds.titleTv);
            titleView.setText(getString(R.StringIds.follow));

            qrImage = (ImageView) findViewById(R.ViewIds.followusImg);

            followButton = (Button) findViewById(R.ViewIds.followusOption);
            followButton.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // BaseFragment's click handling runs first; only the follow button is checked here.
        super.onClick(view);
        if (view == followButton) {
            logger.logInfo("Follow Us");
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void submitSecureRequest(String tag, String requestUrl, String... parameters) {
        // 检查网络可用性
        if (!NetworkUtil.isNetworkUnavailable(activity.getApplicationContext())) {
            if (Util.notEmpty(requestUrl)) {
                getRequest(requestUrl, new HashMap<String, String>(), this, requestUrl);
            }
        } else {
            // No network: a toast plus code 1001 carrying the same text, so the listener receives
            // 2001.
            Util.showToastShort(activity, getString(R.StringIds.networkException));
            Message message = handler.obtainMessage();
            message.obj = getString(R.StringIds.networkException);
            message.what = errorCode;
            handler.sendMessage(message);
        }
    }

    // 接口请求成功回调
    @Override
    public void onRequestSuccess(String tag, Object result) {
        super.onRequestSuccess(tag, result);
        dismissLoading();
        handler.sendEmptyMessage(successCode);
    }

    // 接口请求失败回调
    @Override
    public void onRequestFail(String tag, Object result) {
        super.onRequestFail(tag, result);
        dismissLoading();
        Message message = handler.obtainMessage();
        // The failure result becomes msg.obj and reaches the listener as text with code 2001.
        message.obj = result;
        message.what = errorCode;
        handler.sendMessage(message);
    }
}
