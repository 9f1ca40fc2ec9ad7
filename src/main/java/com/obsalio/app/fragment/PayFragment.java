/*
 * Shows the goods name and price of an order passed in the fragment arguments and lets the user
 * pay by WeChat, Alipay or a one-key web payment. WeChat and Alipay go through
 * submitSecureRequest, which posts a signed order request. onRequestSuccess then starts either the
 * Alipay SDK on a worker thread or the WeChat H5 plugin, chosen by payType. One-key pay calls
 * wapPay instead, and WapPayCallback opens a web page. Outcomes come back as handler messages
 * 1001, 1002 or 1003, which PayHandlerCallback reports to the pay listener.
 */
package com.obsalio.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalio.api.PayInfo;
import com.obsalio.api.SDK7477;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.OrderInfoBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.OrderInfoDO;
import com.obsalio.data.UserAccount;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值界面
 */
public final class PayFragment extends BaseFragment {

    // log
    private final String tag = "PayFragment";
    /**
     * Package-private, like handler, payInfo and orderInfo, because AlipayRunnable,
     * PayHandlerCallback and WapPayCallback read them directly.
     */
    final Logger logger = Logger.create(tag, "SDK7477");

    // 支付类型
    private final int wechatPayCode = 4; // 微信
    /**
     * These codes are stored through payInfo.setPayCode and, as constants, serve as case labels in
     * onRequestSuccess; only the Alipay and WeChat codes have a branch there.
     */
    private final int alipayPayCode = 2; // 支付宝
    private final int onekeyPayCode = 3; // 一键支付

    // 异步消息处理
    private final int msgPaySuccess = 1001;
    /**
     * These values must match the cases in PayHandlerCallback and the what codes that
     * AlipayRunnable sends.
     */
    private final int msgPayCancel = 1002;
    private final int msgPayFail = 1003;

    /**
     * Built in the constructor around PayHandlerCallback and bound to the looper of the
     * constructing thread, so AlipayRunnable can post to it from its worker thread.
     */
    Handler handler;

    // APP支付结果
    PayInfo payInfo;
    // 订单信息
    OrderInfoDO orderInfo;

    // 玩家信息
    private UserAccount userInfo;

    // 显示控件
    // 商品名称
    private TextView goodsNameView;
    // 价格
    private TextView amountView;

    // 充值类型
    private int payType;

    public PayFragment() {
        handler = new Handler(new PayHandlerCallback(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

        // A failing or missing bundle, or a missing or unreadable KEY_FMT_EXTRAS parcel, closes
        // the activity and returns early, leaving payInfo and userInfo unset.
        Bundle bundle;
        try{
            bundle = getArguments();
        }catch(Exception e){
            finishActivity();
            return;
        }
        if(null == bundle){
            logger.logError("getArguments() is null");
            finishActivity();
            return;
        }

        // 获取订单信息，orderInfoDO
        try {
            orderInfo = getArguments().getParcelable("KEY_FMT_EXTRAS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(null == orderInfo){
            logger.logError("OrderInfoDO instance orderInfo is null");
            finishActivity();
            return;
        }

        // APP支付结果
        payInfo = new PayInfo("");

        userInfo = AccountStore.getPrimaryUser();

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Views are found and filled only on first inflation; all three payment rows route their
        // clicks to onClick.
        if (null == rootView) {
            // 渲染fragment布局
            rootView = inflater.inflate(R.LayoutIds.fmtPaysdk, container, false);

            // 商品名称
            goodsNameView = (TextView) findViewById(R.ViewIds.recgTvGoodsname);
            amountView = (TextView) findViewById(R.ViewIds.recgTvPrice);

            // 填充充值详情
            goodsNameView.setText(orderInfo.getSubject());
            amountView.setText(Util.convertToDecimal(orderInfo.getAmount()) + getString(R.StringIds.unitRmb));

            // 充值界面列表

            // 微信充值
            findViewById(R.ViewIds.recgRlWeixin).setOnClickListener(this);

            // 支付宝充值
            findViewById(R.ViewIds.recgRlAlipay).setOnClickListener(this);

            // 一键充值
            findViewById(R.ViewIds.recgRlUppay).setOnClickListener(this);

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
    public void onClick(View v) {

        int id = v.getId();

        // Util.isFastDoubleClick keeps a quick second tap from starting a second payment; the
        // three id checks are separate ifs, but at most one can match a view.
        if(!Util.isFastDoubleClick()) {// 防止重复点击

            if (id == R.ViewIds.recgRlWeixin) {
                // payType is kept so that onRequestSuccess, which runs later, knows which SDK to
                // start with the server reply. The empty tip means no loading dialog, and the last
                // argument becomes pay_type.
                payType = wechatPayCode;
                payInfo.setPayChannels(getString(R.StringIds.rechargeWx));
                payInfo.setPayCode(wechatPayCode);
                submitSecureRequest(SdkConfig.getInstance().payOneKeyUrl, "", "cftwxpay");
            }
            if (id == R.ViewIds.recgRlAlipay) {
                payType = alipayPayCode;
                payInfo.setPayChannels(getString(R.StringIds.rechargeAlipay));
                payInfo.setPayCode(alipayPayCode);
                submitSecureRequest(SdkConfig.getInstance().payOneKeyUrl, "", "alipay");
            }
            if (id == R.ViewIds.recgRlUppay) {
                payType = onekeyPayCode;
                Map<String,String> args = new HashMap<String, String>();
                args.put("appid", SDK7477.getInstance().getAppId(activity));
                args.put("uid", userInfo.getUid());
                args.put("username", userInfo.getUsername());
                args.put("paymoney", orderInfo.getAmount()+"");
                args.put("serverid", orderInfo.getServerId());
                args.put("out_orderid", orderInfo.getOrderNo());
                args.put("goodsname", Util.urlEncode(orderInfo.getSubject()));
                payInfo.setGoodsname(orderInfo.getSubject());
                args.put("paytag", "onekeypaywap");
                args.put("param", Util.urlEncode(orderInfo.getExtra()));
                args.put("ts", System.currentTimeMillis()+"");
                // Only these listed keys are passed to getSign; goodsname and param are sent
                // URL-encoded but are not in the list.
                String[] keys = {"appid","out_orderid","paymoney","paytag","uid","username","serverid","ts"};
                args.put("sign", Util.getSign(args, SDK7477.getInstance().getAppKey(activity), keys));
                // WapPayCallback opens the returned URL in a full-screen SDKActivity and then
                // closes this screen.
                httpService.wapPay(args).enqueue(new WapPayCallback(this));
            }
        }
    }

    @Override
    public boolean isBackEnabled() {
        // 发送取消支付消息
        handler.sendEmptyMessage(msgPayCancel);
        return super.isBackEnabled();
    }

    @Override
    public void submitSecureRequest(String url, String progressTip, String... args) {
        super.submitSecureRequest(url, progressTip, args);

        // 显示加载中...
        if(Util.notEmpty(progressTip)){
            // A loading dialog appears only for a non-empty tip, and cancelling it only dismisses
            // it.
            showLoading(progressTip, new CancelDialogListener(this));
        }

        Map<String,String> map = new HashMap<String, String>();

        // Only the one-key URL builds a request; PayHandlerCallback calls this method with an
        // empty url, which reaches only the super call and the loading dialog.
        if(SdkConfig.getInstance().payOneKeyUrl.equals(url)){
            map.put("app_id", SDK7477.getInstance().getAppId(activity));
            map.put("uid", userInfo.getUid());
            map.put("pay_amount", orderInfo.getAmount()+"");
            map.put("server_id", orderInfo.getServerId());
            map.put("out_orderid", orderInfo.getOrderNo());
            map.put("goods_name", Util.urlEncode(orderInfo.getSubject()));
            payInfo.setGoodsname(orderInfo.getSubject());
            map.put("param", Util.urlEncode(orderInfo.getExtra()));
            map.put("time", System.currentTimeMillis()+"");
            // args[0] carries the channel name from onClick, so a caller using this URL must pass
            // at least one extra argument.
            map.put("pay_type", args[0]);
            // Seven fields are listed for signing; goods_name and param are sent URL-encoded but
            // are not listed.
            String[] keys = {"uid","pay_amount","app_id","server_id","time","pay_type","out_orderid"};
            map.put("sign", Util.getSign(map, SDK7477.getInstance().getAppKey(activity), keys));
            // The URL also serves as the callback tag, which onRequestSuccess compares against to
            // recognise this reply.
            postRequest(SdkConfig.getInstance().payOneKeyUrl,map,this,SdkConfig.getInstance().payOneKeyUrl);
        }

    }

    @Override
    public void onRequestSuccess(String callbackTag, Object callbackData) {
        super.onRequestSuccess(callbackTag, callbackData);
        dismissLoading();

        if(SdkConfig.getInstance().payOneKeyUrl.equals(callbackTag)){

            try {

                // Unchecked cast of the callback data; a wrong type or any exception below is
                // caught and only printed, leaving the page open with no message shown.
                ObjectBean<OrderInfoBean> msg = (ObjectBean<OrderInfoBean>)callbackData;
                if (msg.getRet() == HttpService.OK) {
                    // The server's order id, amount and coin count are copied into payInfo, which
                    // PayHandlerCallback later hands to the pay listener.
                    OrderInfoBean data = msg.data;

                    // 同步返回信息
                    payInfo.setOrderid(data.getOrderId());
                    payInfo.setMoney(data.getPayMoney());
                    payInfo.setVirtualCoin(data.getGetCoin());

                    // payType was set by onClick, and the one-key code has no case here. No
                    // handler message is sent in this switch; results arrive later through
                    // AlipayRunnable's message or onActivityResult.
                    switch (payType) {
                        // AlipayRunnable runs on a new thread and posts 1001 or 1003 back through
                        // handler.
                        case alipayPayCode:
                            // 支付宝支付
                            logger.logInfo(data.getAlipayOrderInfo());
                            // 在子线程中调用
                            new Thread(new AlipayRunnable(this, data.getAlipayOrderInfo())).start();
                            break;
                        // Status "0" starts the WeChat H5 flow with the server's token; any other
                        // status only shows the server's message as a toast.
                        case wechatPayCode:
                            // 微信支付
                            if (data.getStatus().equalsIgnoreCase("0")) {
                                RequestMsg requestMsg = new RequestMsg();
                                requestMsg.setTokenId(data.getTokenId());
                                requestMsg.setTradeType(MainApplication.PAY_WX_WAP);
                                PayPlugin.unifiedH5Pay(getActivity(), requestMsg);
                            } else {
                                Util.showToastShort(activity, data.getMessage());
                            }
                            break;
                    }
                }else {
                    // 获取数据失败
                    Util.showToastShort(activity, msg.getMsg());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onRequestFail(String callbackTag, Object callbackData) {
        super.onRequestFail(callbackTag, callbackData);
        dismissLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        logger.logInfo("onActivityResult");

        // A null Intent sends no message, so the activity stays open. Otherwise a resultCode equal
        // to "success", ignoring case, sends success, and anything else, including a missing code,
        // sends failure.
        if (data != null) {

            logger.logInfo(data.toString());

            Bundle extras = data.getExtras();

            String payResult = extras.getString("resultCode");
            if (!TextUtils.isEmpty(payResult) && payResult.equalsIgnoreCase("success")) {
                handler.sendEmptyMessage(msgPaySuccess);
            } else {
                handler.sendEmptyMessage(msgPayFail);
            }

            super.onActivityResult(requestCode, resultCode, data);

        }
    }

}
