/*
 * Singleton entry point that a game calls to drive the SDK. init records the game's credentials,
 * sets up directories, logging, analytics and the user database, then opens the init screen. The
 * login, payment, update and exit calls check a click throttle, store the game's callback in
 * ListenerHolder's static fields, and start LoginActivity or SDKActivity with a KEY_POSITION extra
 * that selects the screen, so results come back through those listeners rather than through return
 * values. Retrofit requests update SharedPreferences, the user database or a MessageDialog when
 * they answer. The resume, pause and destroy calls, the login state and two visibility flags
 * decide when the floating view is shown, and because the instance can be discarded, the
 * credential getters fall back to values saved in SharedPreferences.
 */
package com.obsalio.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obsalio.app.LoginActivity;
import com.obsalio.app.SDKActivity;
import com.obsalio.app.dialog.MessageDialog;
import com.obsalio.bean.AdsBean;
import com.obsalio.bean.CfgBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UpdateBean;
import com.obsalio.bean.UserInfoBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.OrderInfoDO;
import com.obsalio.data.UserAccount;
import com.obsalio.database.UserDatabase;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.net.retrofit.RetrofitUtil;
import com.obsalio.util.ChannelUtil;
import com.obsalio.util.CrashHandler;
import com.obsalio.util.ListenerHolder;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.StorageVolume;
import com.obsalio.util.UpdateManager;
import com.obsalio.util.Util;
import com.obsalio.widget.FloatView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.lanrenia.sdk.analy.api.AnalyAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SDK api，管理SDK相关的函数调用
 */

public class SDK7477 {

    /**
     * 版本号
     */
    public final static String VERSION_NAME = "1.8.0";
    public final static int VERSION_CODE = 190;
    /**
     * Single shared instance, created lazily by getInstance. clearInstance sets it back to null,
     * and so does destroy on the task's root activity, after which the next getInstance builds a
     * new object with fresh fields.
     */
    private static SDK7477 mInstance = null;
    private final String TAG_LOG = "SDK7477";
    /**
     * Main-looper handler created in init. runOnUiThread needs init to have run first, since
     * mHandler is null until then.
     */
    private Handler mHandler;
    private String mAppId;
    private String mAppKey;
    private String mTGKey;
    private String mPlatform;
    /**
     * Game server id set by setGameServerID. getServerId reports "1" while it is unset or empty.
     */
    private String mServerId;
    /**
     * Created lazily by showFloatingMenu with the context it first receives and reused after that.
     * destroy releases it only when that context is the root activity being destroyed.
     */
    private FloatView mFloatView;
    final Logger mLog = Logger.create(TAG_LOG, "SDK7477");
    /**
     * Guards mAddFloatMenu together with the show and hide of mFloatView, so the flag and the view
     * change as one step.
     */
    private final Object LOCK = new Object();
    /**
     * Cleared by pause and hideFloatView, set by resume and showFloatView. onConfigurationChanged
     * forwards to the floating view only while it is true.
     */
    private boolean mShowFloatView = true;
    /**
     * Game-controlled switch from setShow7477IconAfterLogined. When false, resume and
     * showFloatView hide the floating view even for a logged-in user.
     */
    private boolean mShow7477IconAfterLogined = true;
    /**
     * True while the floating view counts as shown. Repeated show calls therefore do not show it
     * twice, and hide calls only act after a show.
     */
    private boolean mAddFloatMenu = false;
    /**
     * Static, so the logout throttle outlives instance resets. Its start value of 0 makes the
     * first logout's time difference large, so that call is never throttled.
     */
    private static long lastClickTimeForLogOut;

    private SDK7477() {
    }

    /**
     * 获得{@link SDK7477}的接口类
     *
     * @return {@link SDK7477}
     */
    public static SDK7477 getInstance() {

        // Checked before the instance is touched, and any other thread gets IllegalStateException.
        // The lazy creation below therefore only happens on the main thread.
        throwIfNotOnMainThread("SDK7477 getInstance()");

        if (mInstance == null) {
            synchronized (SDK7477.class) {
                if (mInstance == null) {
                    mInstance = new SDK7477();
                }
            }
        }

        return mInstance;
    }

    /**
     * SDK初始化方法，程序启动时调用
     *
     * @param context  上下文对象,强烈建议使用Application的Context
     * @param appId    7477分配的游戏id
     * @param appKey   7477分配的游戏key
     * @param tgKey    7477分配的推广key
     * @param platform 联运平台
     * @param listener {@link InitListener}
     */
    @SuppressWarnings("deprecation")
    public void init(Context context, String appId, String appKey, String tgKey,
                     String platform, InitListener listener) {

        // Picks the SDK root: the primary external storage when it is mounted, otherwise the path
        // of the first volume StorageVolume lists.
        boolean storageMounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        String path = "";
        if (storageMounted) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            path = StorageVolume.getStorageVolumes(context).get(0).path;
        }

        // Delegates to the overload that takes the root directly, so both entry points share one
        // setup path.
        init(context, appId, appKey, tgKey, platform, path, listener);
    }

    /**
     * SDK初始化方法，程序启动时调用
     *
     * @param context  上下文对象,强烈建议使用Application的Context
     * @param appId    7477分配的游戏id
     * @param appKey   7477分配的游戏key
     * @param tgKey    7477分配的推广key
     * @param platform 联运平台
     * @param mainSD   SD卡根目录
     * @param listener {@link InitListener}
     */
    public void init(Context context, String appId, String appKey, String tgKey,
                     String platform, String mainSD, InitListener listener) {

        // Runs first, with the application context rather than the context passed in.
        R.init(context.getApplicationContext());

        // 初始化配置文件
        SdkConfig.getInstance().initDirs(mainSD);

        // 初始化调试模式和日志
        if (SdkConfig.debugMode) {
            // Debug mode selects logger level 1 and registers no CrashHandler. Otherwise level 4
            // is used and CrashHandler gets the crash directory from SdkConfig, read only after
            // initDirs(mainSD) has run.
            Logger.setLevel(1);
        } else {
            Logger.setLevel(4);

            // 添加错误崩溃处理，非调试模式才开启
            // 注册crashHandler
            CrashHandler.getInstance().init(context, SdkConfig.getInstance().getCrashDir());
        }

        mLog.logError("SDK7477 begin-->log level==" + Logger.getLevelName());
        mLog.logError("versionName==" + VERSION_NAME);
        mLog.logInfo("SDK MainDirectory==" + mainSD);

        // Analytics start before the database and the handler. The channel comes from getChannel,
        // which asks SdkConfig for the game tag after the directories were set above.
        initUmengMobclick(context);

        Util.init(context);

        // 初始化数据库
        UserDatabase.getInstance(context);

        // 初始化Handler
        mHandler = new Handler(Looper.getMainLooper());

        // Kept in fields for fast access. The same four values are also written to
        // SharedPreferences below, so the getters still answer after the instance has been
        // cleared.
        this.mAppId = appId;
        this.mAppKey = appKey;
        this.mTGKey = tgKey;
        this.mPlatform = platform;

        // 保存相关关键信息至SharedPreferences
        Util.sharedPreferencesSave(context, "7477_appid", appId);
        Util.sharedPreferencesSave(context, "7477_appkey", appKey);
        Util.sharedPreferencesSave(context, "7477_platform", platform);
        Util.sharedPreferencesSave(context, "7477_tgkey", tgKey);

        // 初始化监听器
        ListenerHolder.initListener = listener;

        // 打开初始化界面
        openInitFragment(context);
    }

    /**
     * Starts Umeng analytics in the game scenario. Debug logging follows SdkConfig.debugMode, the
     * app key comes from Util and the channel from getChannel, and uncaught exceptions are
     * reported with encryption turned on.
     */
    private void initUmengMobclick(Context context) {
        String key = Util.getAppKeyForUmeng(context);
        String channel = getChannel(context);

        if (SdkConfig.debugMode) {
            // 友盟debug开启
            UMGameAgent.setDebugMode(true);
        } else {
            // 关闭debug开关
            UMGameAgent.setDebugMode(false);
        }

        // UMGameAgent is initialised with the same context before MobclickAgent is configured and
        // started.
        UMGameAgent.init(context);

        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context,
                key, channel, MobclickAgent.EScenarioType.E_UM_GAME);
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.setScenarioType(context,
                MobclickAgent.EScenarioType.E_UM_GAME);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.enableEncrypt(true);
    }

    @SuppressLint("InlinedApi")
    private void openInitFragment(Context context) {

        // Opens SDKActivity at its INIT position. The init listener was stored in ListenerHolder
        // just before this call.
        Intent intent = new Intent(context, SDKActivity.class);

        intent.putExtra("KEY_POSITION", SDKActivity.INIT);

        // context is not an Activity, so start SDKActivity in a new task
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * 清除实例对象
     */
    public static void clearInstance() {
        // Only drops the reference. After this, the credentials survive only in SharedPreferences,
        // where init saved them.
        mInstance = null;
    }

    /**
     * 获取游戏的appId
     *
     * @param context context
     * @return appId
     */
    public String getAppId(Context context) {

        // Falls back to SharedPreferences key 7477_appid when the field is null or empty. For
        // example, after clearInstance or destroy, a fresh instance on which init was not called
        // again reads the saved value.
        return TextUtils.isEmpty(mAppId) ? Util.getFromSharedPreferences(context, "7477_appid") : mAppId;
    }

    /**
     * 获取游戏的appKey
     *
     * @param context
     * @return appKey
     */
    public String getAppKey(Context context) {

        // Same field-then-SharedPreferences fallback as getAppId, using key 7477_appkey. This
        // value is the key passed to Util.getSign for the signed requests below.
        return TextUtils.isEmpty(mAppKey) ? Util.getFromSharedPreferences(context, "7477_appkey") : mAppKey;
    }

    /**
     * 获取7477操作平台
     *
     * @param context
     * @return platform
     */
    public String getPlatform(Context context) {

        // Same fallback pattern, using key 7477_platform.
        return TextUtils.isEmpty(mPlatform) ? Util.getFromSharedPreferences(context, "7477_platform") : mPlatform;
    }

    /**
     * 获取推广tgKey
     *
     * @param context
     * @return tgKey
     */
    public String getTGKey(Context context) {

        // Same fallback pattern, using key 7477_tgkey.
        return TextUtils.isEmpty(mTGKey) ? Util.getFromSharedPreferences(context, "7477_tgkey") : mTGKey;
    }

    /**
     * 获取游戏方服务器的id
     *
     * @return serverId
     */
    public String getServerId() {

        // An unset or empty server id reports "1", so payment and playerInfo always receive some
        // id.
        return TextUtils.isEmpty(mServerId) ? "1" : mServerId;
    }

    /**
     * 获取推包后编译的渠道号
     *
     * @param context
     * @return channel
     */
    public String getChannel(Context context) {

        // The channel is read for the game tag configured in SdkConfig and logged at debug level
        // on each call.
        String channel = ChannelUtil.getChannel(context, SdkConfig.getInstance().getGameTag());

        mLog.logDebug("channel==" + channel);

        return channel;
    }

    /**
     * 设置游戏服务器ID
     *
     * @param sid serverId
     */
    public void setGameServerID(String sid) {

        // Not validated. An empty value makes getServerId fall back to "1".
        this.mServerId = sid;
    }

    /**
     * 游戏登录接口
     *
     * @param context          上下文对象
     * @param callbackListener {@link CallbackListener}
     */
    @SuppressLint("InlinedApi")
    public void login(Context context, CallbackListener<LoginInfo> callbackListener) {

        // Throttled calls return before the null check. A rapid second call with a null context
        // therefore returns silently instead of throwing.
        if (Util.isFastDoubleClick()) {
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException(
                    "context is null in openLoginDialog Method");
        }

        // Replaces any earlier login listener, so only the latest one receives the result.
        ListenerHolder.loginListener = callbackListener;

        // 跳转至登录页面
        Intent intent = new Intent(context, LoginActivity.class);
        // When the context is not an Activity, setFlags replaces the intent's flags with
        // FLAG_ACTIVITY_NEW_TASK alone.
        intent.putExtra("KEY_CANCELABLE", false);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same flow as login, except that LoginActivity is opened with KEY_POSITION set to DEVICE
     * rather than left unset.
     */
    @SuppressLint("InlinedApi")
    public void quickLogin(Context context, CallbackListener<LoginInfo> callbackListener) {

        if (Util.isFastDoubleClick()) {
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException(
                    "context is null in quickLogin Method");
        }

        ListenerHolder.loginListener = callbackListener;

        // 跳转至登录页面
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("KEY_CANCELABLE", false);
        intent.putExtra("KEY_POSITION", LoginActivity.DEVICE);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 显示公告
     *
     * @param context
     */
    public void showBulletin(final Context context) {

        // The sign is computed over the map before the sign key itself is added, so the signature
        // covers only appid, webid, type and ts.
        Map<String, String> map = new HashMap<>();
        map.put("appid", SDK7477.getInstance().getAppId(context));
        map.put("webid", SdkConfig.getInstance().loginTypeUnameCode);
        map.put("type", SdkConfig.getInstance().loginTypeAutoCode);
        map.put("ts", System.currentTimeMillis() + "");
        String sign = Util.getSign(map, SDK7477.getInstance().getAppKey(context));
        map.put("sign", sign);

        Call<ObjectBean<AdsBean>> call = RetrofitUtil.getInstance().getHttpService().getAdsInfo(map);
        call.enqueue(new Callback<ObjectBean<AdsBean>>() {
            @Override
            public void onResponse(Call<ObjectBean<AdsBean>> call, Response<ObjectBean<AdsBean>> response) {
                mLog.logInfo(response.toString());
                // A response that is not successful is dropped after the response line above is
                // logged.
                if (response.isSuccessful()) {
                    ObjectBean<AdsBean> objectBean = response.body();
                    if (objectBean.getRet() == HttpService.OK) {
                        AdsBean ads = objectBean.data;
                        // Decides visibility in three steps. It starts from the saved
                        // 7477_bulletin_againshow flag (true if never saved), forces true when
                        // Util.adsUpdate returns true for the add time, then forces false when
                        // Util.timeValid rejects the add/end pair. Example: a flag of false with
                        // adsUpdate true and timeValid true gives true, while timeValid false
                        // gives false whatever the other two say.
                        boolean show = Util.getFromSharedPreferences(context, "7477_bulletin_againshow", true);

                        // 判断日期是否更新
                        if (Util.adsUpdate(context, ads.getAddTime())) {
                            show = true;
                        }

                        // 判断是否在活动时间内
                        if (!Util.timeValid(ads.getAddTime(), ads.getEndTime())) {
                            show = false;
                        }

                        if (show) {
                            MessageDialog dialog = new MessageDialog(context);
                            dialog.setSingleButton();
                            dialog.setTitleText(ads.getTitle());
                            dialog.setMessage(ads.getDescription());
                            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        mLog.logWarn(objectBean.getRet() + "," + objectBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ObjectBean<AdsBean>> call, Throwable t) {
                mLog.logError(t.getMessage());
            }
        }); // end call

        // Started right after the bulletin request is queued, without waiting for it, so the two
        // requests run independently.
        requestUserInfo(context);
    }

    /**
     * 请求用户信息
     *
     * @param context
     */
    private void requestUserInfo(final Context context) {

        // get current User
        final UserAccount currentUser = AccountStore.getPrimaryUser();

        // The primary user must exist here, since its username goes into the signed map. The
        // callback then updates that same account object.
        Map<String, String> map = new HashMap<>();
        map.put("appid", SDK7477.getInstance().getAppId(context));
        map.put("username", currentUser.getUsername());
        map.put("ts", System.currentTimeMillis() + "");
        String sign = Util.getSign(map, SDK7477.getInstance().getAppKey(context));
        map.put("sign", sign);

        Call<ObjectBean<UserInfoBean>> call = RetrofitUtil.getInstance().getHttpService().getUserInfo(map);
        call.enqueue(new Callback<ObjectBean<UserInfoBean>>() {
            @Override
            public void onResponse(Call<ObjectBean<UserInfoBean>> call, Response<ObjectBean<UserInfoBean>> response) {
                mLog.logInfo(response.toString());
                if (response.isSuccessful()) {
                    ObjectBean<UserInfoBean> objectBean = response.body();
                    if (objectBean.getRet() == HttpService.OK) {
                        UserInfoBean userInfo = objectBean.data;
                        // Copies phone, phone status and ID card from the server onto the cached
                        // account, then persists it. The checks below therefore see the server's
                        // ID card value.
                        currentUser.setPhone(userInfo.getPhone());
                        currentUser.setPhoneType(userInfo.getPhoneStatus());
                        currentUser.setIdCard(userInfo.getIdCard());
                        UserDatabase.peekInstance().updateUser(currentUser); // update current user's phone

                        // checkActive with flag 0 shows no dialog. An account of type two
                        // therefore skips verification silently, while any other account without
                        // an ID card gets the mandatory verification screen.
                        if (Util.isOpenLoginFCM(context)) {
                            if (checkActive(context, 0)) {
                                checkVerified(context, true);
                            }
                        }
                    } else {
                        mLog.logError(objectBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ObjectBean<UserInfoBean>> call, Throwable t) {
                mLog.logError(t.getMessage());
            }
        }); // end call
    }

    /**
     * 支付接口
     *
     * @param context          上下文对象
     * @param amount           充值金额，单位：元,精确到分
     * @param soId             商家订单号
     * @param productName      商品名称
     * @param orientation      横竖屏类型
     * @param userId           游戏角色（本次充值的帐号）
     * @param ext              透传参数
     * @param callbackListener {@link CallbackListener}
     */
    public void payment(final Context context, double amount, String soId,
                        String productName, int orientation, String userId, String ext,
                        CallbackListener<PayInfo> callbackListener) {

        // Throttled calls return with no callback at all.
        if (Util.isFastDoubleClick()) {
            return;
        }

        // When no user is logged in, code 2001 with the notLogin message goes to the given
        // listener, if there is one. The method stops before that listener can replace the stored
        // payListener.
        if (!Util.isLogined(context)) {
            if (callbackListener != null) {
                callbackListener.callback(2001,
                        new PayInfo(context.getString(R.StringIds.notLogin)));
            }
            return;
        }

        ListenerHolder.payListener = callbackListener;

        String serverId = getServerId();

        // The amount must format as a non-negative number with at most two decimals and no leading
        // zeros. For example, 10.5 gives "10.5" and 0.01 gives "0.01", both accepted, while 10.123
        // and -5.0 are rejected with the decimalError toast and no listener call.
        String amountStr = String.valueOf(amount);
        Pattern pattern = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");
        Matcher matcher = pattern.matcher(amountStr);

        if (!matcher.matches()) {
            Util.showToastShort(context, context.getString(R.StringIds.decimalError));
            return;
        }

        // The short-circuit order matters. For an account of type two, checkActive (flag 1) shows
        // its activation dialog and returns false, so checkVerified is never reached and no ID
        // card screen opens. Otherwise checkVerified opens the non-mandatory verification screen
        // when no ID card is stored, and in both failing cases the payment stops here.
        if (Util.isOpenPayFCM(context)) {    // 支付防沉迷判断
            if (!(checkActive(context, 1) && checkVerified(context, false))) {
                return;
            }
        }

        // 每次支付前判断是否打开支付渠道
        Map<String, String> map = new HashMap<>();
        // This pay status request sends appid and the "plateform" key and, unlike the other
        // requests here, carries no sign or timestamp.
        map.put("appid", SDK7477.getInstance().getAppId(context));
        map.put("plateform", "android");

        Call<ObjectBean<CfgBean>> call = RetrofitUtil.getInstance().getHttpService().getPaystatus(map);
        call.enqueue(new Callback<ObjectBean<CfgBean>>() {
            @Override
            public void onResponse(Call<ObjectBean<CfgBean>> call, Response<ObjectBean<CfgBean>> response) {
                mLog.logInfo(response.toString());
                if (response.isSuccessful()) {
                    ObjectBean<CfgBean> objectBean = response.body();
                    if (objectBean.getRet() == HttpService.OK) {
                        CfgBean cfg = objectBean.data;
                        mLog.logInfo("PAY_FALG:" + cfg.getStatus());
                        // Saves the status for a later read. The read below this request does not
                        // wait for the callback.
                        Util.sharedPreferencesSave(context, "7477_payStatus", cfg.getStatus()); // 保存支付状态
                    } else {
                        mLog.logError(objectBean.getRet() + "," + objectBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ObjectBean<CfgBean>> call, Throwable t) {
                mLog.logError(t.getMessage());
            }
        }); // end call

        // The fields map as follows: soId to order number, productName to subject, userId to body
        // and ext to extra. The whole object travels as a Parcelable under KEY_FMT_EXTRAS.
        Bundle bundle = new Bundle();
        final OrderInfoDO orderInfoDO = new OrderInfoDO();
        orderInfoDO.setAmount(amount);
        orderInfoDO.setServerId(serverId);
        orderInfoDO.setOrderNo(soId);
        orderInfoDO.setSubject(productName);
        orderInfoDO.setBody(userId);
        orderInfoDO.setExtra(ext);
        orderInfoDO.setOrientation(orientation);

        bundle.putParcelable("KEY_FMT_EXTRAS", orderInfoDO);

        Intent intent = new Intent(context, SDKActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("KEY_CANCELABLE", false);


        // 获取payStatus
        int payStatus = Util.getFromSharedPreferences(context,
                "7477_payStatus", 1);

        // Reads the status saved by an earlier response, or 1 when none was saved. A value of 1
        // opens the PAY screen, 2 opens the PAYH5 screen full screen in portrait, and any other
        // value starts SDKActivity without a KEY_POSITION extra.
        if (payStatus == 1) {
            intent.putExtra("KEY_POSITION", SDKActivity.PAY);
        } else if (payStatus == 2) {
            intent.putExtra("KEY_THEME", R.StyleIds.activityFullScreen);
            intent.putExtra("KEY_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            intent.putExtra("KEY_POSITION", SDKActivity.PAYH5);
        }

        context.startActivity(intent);
    }

    /**
     * 校验账号状态
     *
     * @param context
     * @param flag
     * @return true:可用，false:不可用
     */
    final boolean checkActive(final Context context, int flag) {

        // Returns false only for an account of type two. With flag 1 it also shows a dialog whose
        // positive button opens LoginActivity at position 2 with KEY_FMT_EXTRAS true, while any
        // other flag returns without UI.
        boolean bFlag = true;
        final UserAccount userAccount = AccountStore.getPrimaryUser();

        if (userAccount.isAccountTypeTwo()) {
            bFlag = false;

            if (flag == 1) {

                MessageDialog dialog = new MessageDialog(context);
                dialog.setTitleText(context.getString(R.StringIds.tips));
                dialog.setMessage(context.getString(R.StringIds.tipsActiveAccountPayment));
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("KEY_FMT_EXTRAS", true);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("KEY_CANCELABLE", false);
                        intent.putExtra("KEY_POSITION", 2);
                        context.startActivity(intent);
                    }
                });

                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
        return bFlag;
    }

    /**
     * 校验实名制
     *
     * @param context
     * @param mandatory
     * @return
     */

    final boolean checkVerified(Context context, boolean mandatory) {

        // Becomes true only when the primary user already has an ID card.
        boolean verified = false;
        final UserAccount userAccount = AccountStore.getPrimaryUser();

        // When no ID card is stored, this starts the verification screen as a side effect and
        // returns false. mandatory is passed through as KEY_FMT_EXTRAS.
        if (userAccount.hasIdCard()) {
            verified = true;
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_FMT_EXTRAS", mandatory);
            Intent intent = new Intent(context, SDKActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_POSITION", SDKActivity.IDCARD);
            context.startActivity(intent);
        }

        return verified;
    }

    /**
     * Requires a logged-in user; without one it shows the notLogin toast and records nothing.
     * Otherwise it reports the role to AnalyAgent with the current server id, then runs the safety
     * check, which may show a dialog.
     */
    public void playerInfo(Context context, String serverName, String roleName) {

        if (!Util.isLogined(context)) {
            Util.showToastShort(context, context.getString(R.StringIds.notLogin));
            return;
        }

        UserAccount primaryUser = AccountStore.getPrimaryUser();
        String serverId = getServerId();
        // (uid, username, serverid, level, rolename): the game gives no level
        AnalyAgent.getInstance().roleinfoCollection(primaryUser.getUid(), primaryUser.getUsername(), serverId, "", roleName);

        // 校验账号安全性
        checkSafety(context);

    }

    /**
     * 校验用户基本信息，如：手机绑定、账号激活等
     *
     * @param context
     */
    private void checkSafety(final Context context) {

        // Chooses at most one prompt. An account of type two takes precedence over an unbound
        // phone, and an account that is neither returns without any dialog.
        final UserAccount primaryUser = AccountStore.getPrimaryUser();

        String strDialogMsg = "";

        // 未激活绑定&&未绑定手机
        if (primaryUser.isAccountTypeTwo()) {
            strDialogMsg = context.getString(R.StringIds.tipsActiveAccount);
        } else if (!primaryUser.isPhoneBound()) {
            strDialogMsg = context.getString(R.StringIds.tipsBindPhone);
        } else {
            return;
        }

        // The dialog appears only when Util.safetyTipValid returns false. Either button saves the
        // current time under 7477_tsSafetyTips before anything else.
        if (!Util.safetyTipValid(context)) {

            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitleText(context.getString(R.StringIds.tips));
            dialog.setMessage(strDialogMsg);
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    // 保存提示时间
                    Util.sharedPreferencesSave(context, "7477_tsSafetyTips",
                            System.currentTimeMillis());

                    // The account state is checked again when the button is pressed. Type two goes
                    // to LoginActivity's LOGINCHOOSE screen, and an unbound phone goes to
                    // SDKActivity's BINDPHONE screen.
                    if (primaryUser.isAccountTypeTwo()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("KEY_FMT_EXTRAS", true);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("KEY_CANCELABLE", false);
                        intent.putExtra("KEY_POSITION", LoginActivity.LOGINCHOOSE);
                        context.startActivity(intent);
                    } else if (!primaryUser.isPhoneBound()) {
                        Intent intent = new Intent(context, SDKActivity.class);
                        intent.putExtra("KEY_CANCELABLE", false);
                        intent.putExtra("KEY_POSITION", SDKActivity.BINDPHONE);
                        context.startActivity(intent);
                    }
                }
            });
            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 保存提示时间
                    Util.sharedPreferencesSave(context, "7477_tsSafetyTips", System.currentTimeMillis());
                }
            });
            dialog.show();
        }


    }

    /**
     * 检查更新，如果有更新则下载并安装apk
     *
     * @param context context
     */
    public void checkUpdate(final Context context) {

        // Throttled calls return before the null check, so they never throw.
        if (Util.isFastDoubleClick()) {
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("context is null in checkUpdate Method");
        }

        // The request carries appid, ts, the app's version code and type "1". Unlike the other
        // requests, getSign here also receives the key list {appid, ts}.
        Map<String, String> map = new HashMap<>();
        map.put("appid", getAppId(context));
        map.put("ts", System.currentTimeMillis() + "");
        map.put("versionCode", Util.getVersionCode(context) + "");
        map.put("type", "1");
        String sign = Util.getSign(map, getAppKey(context), new String[]{"appid", "ts"});
        map.put("sign", sign);

        Call<ObjectBean<UpdateBean>> call = RetrofitUtil.getInstance().getHttpService().getUpgradeInfo(map);
        call.enqueue(new Callback<ObjectBean<UpdateBean>>() {
            @Override
            public void onResponse(Call<ObjectBean<UpdateBean>> call, Response<ObjectBean<UpdateBean>> response) {
                ObjectBean<UpdateBean> objectBean = response.body();
                // no body on an unsuccessful response
                if (objectBean == null) {
                    return;
                }
                // An OK code hands the update data to UpdateManager with SdkConfig's download
                // directory, and any exception it throws is only printed. NEWEST shows an
                // up-to-date dialog, and any other code is logged.
                if (objectBean.getRet() == HttpService.OK) {
                    try {
                        new UpdateManager(context, SdkConfig.getInstance().getDownloadDir(), objectBean.data).checkUpdate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (objectBean.getRet() == HttpService.NEWEST) {
                    MessageDialog dialog = new MessageDialog(context);
                    dialog.setTitleText(context.getString(R.StringIds.initUpgradeTitle));
                    dialog.setMessage(context.getString(R.StringIds.updateNewestMsg));
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    mLog.logWarn(objectBean.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ObjectBean<UpdateBean>> call, Throwable t) {
                // Failures are logged and also shown to the user as a toast with the exception
                // message.
                Log.e(TAG_LOG, t.getMessage());
                Util.showToastShort(context, t.getMessage());
            }
        });
    }

    /**
     * 游戏退出接口
     *
     * @param context          上下文对象
     * @param callbackListener 通知游戏方退出操作的监听器，其回调值为String。
     */
    public void exitApp(Context context,
                        CallbackListener<String> callbackListener) {

        // After the throttle check, a null context or listener throws NullPointerException, not
        // the IllegalArgumentException used by login.
        if (Util.isFastDoubleClick()) {
            return;
        }

        if (context == null) {
            throw new NullPointerException(
                    "context is null in openExitDialog Method");
        }

        if (callbackListener == null) {
            throw new NullPointerException(
                    "callbackListener is null in openExitDialog Method");
        }

        ListenerHolder.stringListener = callbackListener;

        // The floating view is hidden before the exit screen opens.
        hideFloatingMenu(context);

        // 跳转至SDKActivity页面
        Intent intent = new Intent(context, SDKActivity.class);
        intent.putExtra("KEY_POSITION", SDKActivity.EXIT);
        intent.putExtra("KEY_CANCELABLE", false);
        context.startActivity(intent);
    }

    /**
     * 设置账号注销{@link LogoutListener}
     *
     * @param listener {@link LogoutListener}账号注销监听器
     */
    public void setLogoutListener(LogoutListener listener) {

        // Stored globally in ListenerHolder. logout calls it synchronously.
        ListenerHolder.logoutListener = listener;
    }

    /**
     * 注销当前帐号
     *
     * @param context 上下文对象
     */
    public void logout(Context context) {

        // Uses its own 500 ms throttle instead of Util.isFastDoubleClick.
        if (isFastDoubleClickForLogout()) {
            return;
        }

        if (context == null) {
            throw new NullPointerException(
                    "context is null in logout Method");
        }

        // Without a logged-in user, onLogoutError receives the notLogin text and no success
        // callback follows.
        if (!Util.isLogined(context)) {
            if (ListenerHolder.logoutListener != null) {
                ListenerHolder.logoutListener.onLogoutError(context
                        .getString(R.StringIds.notLogin));
            }
        } else {

            // The sign-out is recorded with the primary user's uid and username before Util.logout
            // runs.
            UserAccount primaryUser = AccountStore.getPrimaryUser();
            AnalyAgent.getInstance().logoutCount(primaryUser.getUid(), primaryUser.getUsername());
            UMGameAgent.onProfileSignOff();

            hideFloatingMenu(context);
            Util.logout(context);

            if (ListenerHolder.logoutListener != null) {
                ListenerHolder.logoutListener.onLogoutSuccess();
            }
        }
    }

    /**
     * 设置是否登录后显示SDK7477浮点。true：登录后展示浮点；false：登录后不展示SDK7477浮点。如果指定false，需要自己控制浮点的显示和隐藏
     * 控制显示使用方法showFloatView(Context context)
     * 控制隐藏使用方法hideFloatView(Context context)
     *
     * @param show
     */
    public void setShow7477IconAfterLogined(boolean show) {

        // Only stored here. It takes effect at the next resume or showFloatView, and while false
        // it also blocks onConfigurationChanged forwarding.
        mShow7477IconAfterLogined = show;
    }

    /**
     * 显示7477浮点，此方法可调用用于玩家在登录状态下隐藏7477浮点之后需要手动显示浮点
     */
    public void showFloatView(Context context) {
        mShowFloatView = true;

        if (Util.isLogined(context)) // 判断登录态
        {
            // mShowFloatView was set true just above, so the real condition is a logged-in user
            // with mShow7477IconAfterLogined. Anything else hides the view.
            if (mShow7477IconAfterLogined && mShowFloatView) {
                showFloatingMenu(context);
            } else {
                hideFloatingMenu(context);
            }
        } else {
            hideFloatingMenu(context);
        }
    }

    /**
     * 隐藏7477浮点
     */
    public void hideFloatView(Context context) {
        // Also stops configuration changes from reaching the floating view until resume or
        // showFloatView sets the flag again.
        mShowFloatView = false;
        hideFloatingMenu(context);
    }

    private static boolean isFastDoubleClickForLogout() {
        long time = System.currentTimeMillis();
        long timeDiff = time - lastClickTimeForLogOut;

        // Measures from the last accepted call. Example: after a call accepted at 1000 ms, a call
        // at 1300 ms (difference 300) is rejected without moving the mark, and one at 1600 ms
        // (difference 600) is accepted. A difference of 0 or less is never throttled.
        if (0 < timeDiff && timeDiff < 500) {
            return true;
        }
        lastClickTimeForLogOut = time;
        return false;
    }

    public void runOnUiThread(Runnable runnable) {
        // Posts to the main-looper handler created in init; before init, mHandler is null.
        mHandler.post(runnable);
    }

    private static void throwIfNotOnMainThread(String methodName) {
        // Compares the calling thread's looper with the main looper. A thread with no looper gets
        // null here and so also fails.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(methodName
                    + " must be invoked from the main thread.");
        }
    }

    // -----------------浮点相关------------------//

    private void showFloatingMenu(Context context) {

        synchronized (LOCK) {

            if (!mAddFloatMenu) {

                mAddFloatMenu = true;

                // Lazy creation: later calls reuse the view built with the first context, even
                // when another context is passed.
                if (mFloatView == null) {
                    mFloatView = new FloatView(context);
                }

                mFloatView.show();
            }
        }

    }

    private void hideFloatingMenu(Context context) {

        synchronized (LOCK) {

            if (mAddFloatMenu) {
                if (mFloatView != null) {
                    // hide is called only while the view has a parent, but mAddFloatMenu is
                    // cleared either way, so a later show call shows it again.
                    if (mFloatView.getParent() != null) {
                        mFloatView.hide();
                    }
                }

                mAddFloatMenu = false;
            }
        }
    }

    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {

        // Forwards only while a view exists and both visibility flags are true.
        if (mFloatView != null && mShow7477IconAfterLogined && mShowFloatView) {
            mFloatView.onConfigurationChanged(newConfig);
        }
    }

    public void resume(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null in resume Method");
        }

        // The null check runs before the thread check, so a null context throws
        // IllegalArgumentException on any thread.
        throwIfNotOnMainThread("SDK7477.resume()");

        UMGameAgent.onResume(context);

        // Same decision as showFloatView: a logged-in user with mShow7477IconAfterLogined shows
        // the view, and otherwise it is hidden.
        mShowFloatView = true;
        if (Util.isLogined(context)) {
            if (mShow7477IconAfterLogined && mShowFloatView) {
                showFloatingMenu(context);
            } else {
                hideFloatingMenu(context);
            }
        } else {
            hideFloatingMenu(context);
        }
    }

    public void pause(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null in pause Method");
        }

        throwIfNotOnMainThread("SDK7477 pause()");

        UMGameAgent.onPause(context);

        // Hides first, then clears mShowFloatView, so configuration changes stop reaching the view
        // while paused.
        hideFloatingMenu(context);

        mShowFloatView = false;
    }

    public void destroy(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException(
                    "activity is null in destroy Method");
        }

        // Only the task's root activity tears down shared state. Other activities that are
        // destroyed leave the floating view and the instance alone.
        if (activity.isTaskRoot()) {

            // The view is released only when it was created with this activity; otherwise it is
            // kept.
            if (mFloatView != null && activity == mFloatView.getContext()) {
                mFloatView.release();
                mFloatView = null;
            }

            // -----------------------------------//
            UserAccount primaryUser = AccountStore.getPrimaryUser();
            AnalyAgent.getInstance().exitCollection(primaryUser.getUid(), primaryUser.getUsername()); //退出采集

            // Dropping the instance sends the next getInstance to a fresh object, whose getters
            // then read the credentials from SharedPreferences.
            mInstance = null;// 销毁实例
        }

    }
}
