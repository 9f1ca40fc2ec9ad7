/*
 * Shows a payment page inside a WebView. initData takes the order from the arguments and the
 * primary user from the store. createView configures the WebView and builds a query of user, order
 * and app fields, signed with the app key over a fixed key list, then loads payIndexUrl plus that
 * query. The page can close the host through the injs bridge, links whose scheme is not http or
 * https go to other apps through ACTION_VIEW, and an activity result carrying resultCode is
 * reported to ListenerHolder.payListener as 2000 or 2001. Pause and resume are paired through the
 * paused flag, and onDestroy detaches and destroys the WebView.
 */
package com.obsalio.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsalio.api.PayInfo;
import com.obsalio.api.SDK7477;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.OrderInfoDO;
import com.obsalio.data.UserAccount;
import com.obsalio.net.QueryBuilder;
import com.obsalio.util.ListenerHolder;
import com.obsalio.util.Logger;
import com.obsalio.util.NetworkUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * H5支付页面
 */
public final class PayH5Fragment extends BaseFragment {

    private WebView webView;
    private final String logTag = "PayH5Fragment";
    private final Logger logger = Logger.create(logTag, "SDK7477");
    private OrderInfoDO orderInfo;
    private UserAccount userInfo;
    private LinearLayout webContainer;
    /**
     * Set in onPause so that onResume resumes the WebView only after an actual pause; cleared
     * again when the WebView is destroyed.
     */
    private boolean paused = false;

    public PayH5Fragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void initData() {
        Bundle extras = getArguments();
        if (extras == null) {
            // With no arguments the host activity is finished and the method returns before
            // orderInfo and userInfo are assigned.
            logger.logError("getArguments() is null");
            finishActivity();
            return;
        }
        orderInfo = extras.getParcelable("KEY_FMT_EXTRAS");
        userInfo = AccountStore.getPrimaryUser();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Views are looked up once, but everything after this block runs on each createView,
        // including building the URL and loading it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.LayoutIds.fmtPayh5, container, false);

            titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
            titleIcon.setVisibility(View.VISIBLE);
            closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
            closeButton.setOnClickListener(this);
            closeButton.setVisibility(View.VISIBLE);
            helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
            helpButton.setOnClickListener(this);
            helpButton.setVisibility(View.GONE);

            webContainer = (LinearLayout) findViewById(R.ViewIds.h5payLinear);
            webView = (WebView) findViewById(R.ViewIds.h5payWv);
        }

        applyWindowFlag();

        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        // Touches give the WebView focus so fields in the page can take input; returning false
        // lets the WebView still handle the event itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);//滚动条相关的设置
        webView.setScrollContainer(false);
        webView.requestFocus();

        // Registers InJavaScript under the name injs, so page scripts call
        // injs.runOnAndroidJavaScript(message).
        webView.addJavascriptInterface(new InJavaScript(), "injs");//JS调用安卓的方法

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 可用JS
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setSaveFormData(true);// 保存表单数据
        webSettings.setSupportZoom(false);// 不支持缩放
        webSettings.setPluginState(WebSettings.PluginState.ON);// 加载插件
        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);// 使用宽视口
        webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);//设置字体
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局

        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("uid", userInfo.getUid());
        paraMap.put("paymoney", String.valueOf(orderInfo.getAmount()));
        paraMap.put("appid", SDK7477.getInstance().getAppId(activity));
        paraMap.put("serverid", orderInfo.getServerId());
        // "1" when the package com.tencent.mm is installed on the device, "0" otherwise.
        paraMap.put("is_weixin", NetworkUtil.isAppInstalled(activity, "com.tencent.mm") ? "1" : "0");
        paraMap.put("platform", SDK7477.getInstance().getPlatform(activity));
        paraMap.put("time", String.valueOf(System.currentTimeMillis()));

        paraMap.put("out_trade_no", orderInfo.getOrderNo());
        // The subject and extra text are URL-encoded before the query string is built.
        paraMap.put("goods_name", Util.urlEncode(orderInfo.getSubject()));
        paraMap.put("param", Util.urlEncode(orderInfo.getExtra()));

        // Only these seven keys are passed for signing; is_weixin, goods_name and param are not in
        // this list.
        String[] signKeys = new String[]{
                "uid", "paymoney", "appid", "serverid", "platform", "time",
                "out_trade_no"
        };

        String sign = Util.getSign(paraMap, SDK7477.getInstance().getAppKey(activity), signKeys);
        paraMap.put("sign", sign);
        // sign is added before the query is built, so it goes out in the URL with the other
        // fields.
        String url = SdkConfig.getInstance().payIndexUrl + QueryBuilder.buildQuery(paraMap);
        logger.logInfo("url==" + url);
        webView.loadUrl(url);
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new PayWebChromeClient());

        webView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Resumes only after a pause recorded by onPause, so the first onResume leaves the
            // WebView alone.
            if (paused) {
                webView.onResume();
                paused = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
            paused = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.logInfo("onActivityResult");
        // With null data no result is reported to the listener and super is not called.
        if (null != data) {
            String result = data.getExtras().getString("resultCode");

            // The comparison ignores case: "SUCCESS" gives 2000 with the paid message, while any
            // other value, including a missing one, gives 2001 with the unpaid message.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                PayInfo payInfo = new PayInfo("");
                payInfo.setMsg("支付成功");
                int resultCode2 = 2000;
                ListenerHolder.payListener.callback(resultCode2, payInfo);
            } else {
                PayInfo payInfo = new PayInfo("");
                payInfo.setMsg("未支付");
                int resultCode2 = 2001;
                ListenerHolder.payListener.callback(resultCode2, payInfo);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                // The WebView is hidden and removed from its container before destroy; any
                // exception is only printed.
                webView.getSettings().setBuiltInZoomControls(true);
                webView.setVisibility(View.GONE);
                webContainer.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                // Nulling it makes the guards in onResume and onPause skip the destroyed view.
                webView = null;
                paused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    private class PayWebViewClient extends WebViewClient {
        // 覆盖WebViewClient事件
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //intent:来控制如何打开scheme对应的页面
            if (url != null) {
                logger.logInfo("new URL==" + url);
                // http and https links stay in the WebView (false); any other scheme, such as a
                // tel: link, goes to an outside app, and true marks it handled, as it does for a
                // null url.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector leaves only action, category and data to choose
                // the app that opens the link.
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app on the device takes this scheme; the page stays as it is
                    logger.logWarn(e.getMessage());
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private class PayWebChromeClient extends WebChromeClient {
        // mWebChromeClient用于管理和处理页面发出Javascript的警报，处理window.open()请求，控制台的消息，页面加载的进度，以及其他和窗口修饰相关的。
        // 覆盖WebChromeClient事件，用于处理进度,Title内容

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (getActivity() != null) {
                // The window progress range is 0 to 10000, so page progress 0 to 100 is scaled by
                // 100, for example 50 becomes 5000.
                getActivity().getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            //用网页标题设置Activity的title
            getActivity().setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Left to the default handling.
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    class InJavaScript {
        /**
         * The annotation exposes this method to page scripts, which call it on a thread other than
         * the UI thread.
         */
        @JavascriptInterface
        public void runOnAndroidJavaScript(String message) {
            //供页面JS调用，收到pay_win_close时关闭页面
            logger.logInfo("run runOnAndroidJavaScript()");

            // Only the exact string pay_win_close finishes the host; any other message is just
            // logged.
            if ("pay_win_close".equals(message)) {
                finishActivity();
            }
        }
    }
}
