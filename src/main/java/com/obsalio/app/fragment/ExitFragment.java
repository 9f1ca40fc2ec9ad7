/*
 * Shows the exit dialog with an ad image, scrollable ad text and exit or continue buttons, and
 * sets up the image loader used for the ad. Exit records a logout with the analytics agent when a
 * user is logged in, then calls Util.exitApplication and closes the dialog. It also reports 2000
 * to the shared string listener and signs off in Umeng. Continue closes the dialog and reports
 * 2002. Network failures are posted to a handler driven by ExitHandlerCallback.
 */
package com.obsalio.app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obsalio.api.CallbackListener;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.util.ListenerHolder;
import com.obsalio.util.Logger;
import com.obsalio.util.NetworkUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.umeng.analytics.game.UMGameAgent;
import com.lanrenia.sdk.analy.api.AnalyAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * SDK 退出界面
 */
public final class ExitFragment extends BaseFragment {

    private final String tag = "ExitFragment";

    private final Logger logger = Logger.create(tag, "SDK7477");

    private ImageView exitImage;

    private TextView adText;

    private CallbackListener<String> exitListener;

    private DisplayImageOptions displayOptions;

    private ImageLoadingListener imageLoadingListener = new ImageFadeListener();

    private static final class ImageFadeListener extends SimpleImageLoadingListener {

        /**
         * Static, so recorded URIs persist across fragment instances for the life of the process.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                // Fades in only the first time a URI finishes loading; later loads of the same URI
                // show without the 500 ms animation.
                boolean isFirstDisplay = !loadedUrls.contains(imageUri);
                if (isFirstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

    private Handler handler;

    /**
     * Handler codes; only errorCode is posted in this class.
     */
    private final int successCode = 1000, errorCode = 1001;

    public ExitFragment() {
        // Built in the constructor, so it is bound to the looper of the constructing thread.
        handler = new Handler(new ExitHandlerCallback(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void initData() {
        exitListener = ListenerHolder.stringListener;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        if (null == rootView) {
            // 渲染布局
            rootView = inflater.inflate(R.LayoutIds.fmtExit, container, false);

            // 设置顶部多功能栏
            titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
            titleIcon.setVisibility(View.VISIBLE);

            helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
            helpButton.setOnClickListener(this);
            helpButton.setVisibility(View.VISIBLE);

            exitImage = (ImageView) findViewById(R.ViewIds.exitImgAd);
            exitImage.setVisibility(View.GONE);

            adText = (TextView) findViewById(R.ViewIds.exitTvAd);
            // ScrollingMovementMethod lets long ad text scroll inside the TextView.
            adText.setMovementMethod(ScrollingMovementMethod.getInstance());

            findViewById(R.ViewIds.exitBtnExit).setOnClickListener(this);
            findViewById(R.ViewIds.exitBtnContinue).setOnClickListener(this);

            // 使用universal-image-loader
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(activity);
            // NORM_PRIORITY - 2 is 3, so loading threads run below normal priority.
            builder.threadPriority(Thread.NORM_PRIORITY - 2);
            builder.denyCacheImageMultipleSizesInMemory();
            builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            builder.diskCacheSize(50 * 1024 * 1024); // 50 MiB
            // LIFO loads the most recently requested images first.
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);
            builder.writeDebugLogs();
            // Configures the process-wide ImageLoader singleton, so these settings apply to every
            // caller of ImageLoader.getInstance().
            ImageLoader.getInstance().init(builder.build());
            // The logo stands in while loading, for an empty URI and on failure; loaded images are
            // drawn as circles with a white border of width 5.
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.DrawableIds.iconLogo) // 缺省图
                .showImageForEmptyUri(R.DrawableIds.iconLogo) // 缺省图
                .showImageOnFail(R.DrawableIds.iconLogo) // 错误图
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new CircleBitmapDisplayer(Color.WHITE, 5)).build();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // BaseFragment's click handling runs first; then the view id decides the action.
        super.onClick(view);
        int id = view.getId();
        if (id == R.ViewIds.exitBtnExit) {
            // Relies on AccountStore returning a primary user whenever Util.isLogined is true.
            if (Util.isLogined(activity)) {
                UserAccount user = AccountStore.getPrimaryUser();
                AnalyAgent.getInstance().logoutCount(user.getUid(), user.getUsername());
            }
            // 退出游戏
            Util.exitApplication(activity);

            // The dialog is closed and the listener told only after Util.exitApplication returns,
            // and Umeng is notified last.
            finishActivity();
            if (exitListener == null) {
                logger.logError("ListenerUtil.mExitAppListener is null");
            } else {
                // 2000 means the user chose to exit; continue reports 2002.
                exitListener.callback(2000, "success exit");
            }

            // 友盟数据分析
            UMGameAgent.onProfileSignOff();
            // Umeng is told the profile signed off and then that the process is being killed, in
            // that order.
            UMGameAgent.onKillProcess(getActivity());
        }
        if (id == R.ViewIds.exitBtnContinue) {
            finishActivity();
            if (exitListener == null) {
                logger.logError("ListenerUtil.mExitAppListener is null");
            } else {
                exitListener.callback(2002, "cancel exit");
            }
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
            // No network: a toast plus errorCode carrying the same text.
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
        // On success only the loading indicator is dismissed; nothing is posted to the handler.
        dismissLoading();
    }

    // 接口请求失败回调
    @Override
    public void onRequestFail(String tag, Object result) {
        super.onRequestFail(tag, result);
        dismissLoading();
        Message message = handler.obtainMessage();
        // The failure result becomes msg.obj for ExitHandlerCallback.
        message.obj = result;
        message.what = errorCode;
        handler.sendMessage(message);
    }
}
