/*
 * Runs SDK initialisation as five independent steps and reports a single result to the
 * InitListener taken from ListenerHolder. createView starts them all together: the version-update
 * request through getRequest, the status-config and FCM-switch Retrofit calls, the analytics setup
 * (after a runtime permission request when needed) and, on Xiaomi and Meizu devices, an
 * overlay-permission check. Each step ends by posting 1000 (done) or 1001 (error) to handler,
 * whose InitHandlerCallback counts every message in initCount and finishes the activity on the
 * fifth. The update step may pass through an UpdateDialog, a storage permission request and
 * SDKActivity before it posts.
 */
package com.obsalio.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsalio.api.InitListener;
import com.obsalio.api.SDK7477;
import com.obsalio.app.SDKActivity;
import com.obsalio.app.dialog.MessageDialog;
import com.obsalio.app.dialog.UpdateDialog;
import com.obsalio.bean.CfgBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.SwitchBean;
import com.obsalio.bean.UpdateBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.DateUtil;
import com.obsalio.util.ListenerHolder;
import com.obsalio.util.Logger;
import com.obsalio.util.NetworkUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.lanrenia.sdk.analy.api.AnalyAgent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public final class InitFragment extends BaseFragment {

    private final String logTag = "InitFragment";
    final Logger logger = Logger.create(this.logTag, "SDK7477");
    /**
     * Set when the update check returns OK; startSdkActivity passes it to SDKActivity as the
     * KEY_FMT_EXTRAS extra, so it must be set before the user confirms the update.
     */
    private UpdateBean updateBean;

    private final int initStepCount = 5; // 初始化需要完成的消息数

    /**
     * Number of step messages handled so far; InitHandlerCallback increments it for every message.
     * The five steps are update check, status config, FCM switch, analytics and overlay check, so
     * a step that posted twice or never would change which message is the fifth.
     */
    int initCount;
    /**
     * The codes 1000 and 1001 are also written as literals in the callbacks, the listeners and
     * InitHandlerCallback, so they must be changed in all of those places together.
     */
    private final int msgInitComplete = 1000;
    private final int msgInitError = 1001;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment, and every step message is counted one at a time on that thread.
     */
    Handler handler = new Handler(new InitHandlerCallback(this));
    InitListener listener;

    /**
     * requestCodePhone and requestCodeStorage must stay constant variables (final with a literal
     * initializer) because onRequestPermissionsResult uses them as switch case labels.
     */
    private final int requestCodePhone = 1;
    private final int requestCodeOverlay = 2;
    private final int requestCodeStorage = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Counting must start at zero for each run; the listener must be non-null by the time the
        // fifth message arrives, since the handler calls it directly.
        this.initCount = 0;
        this.listener = ListenerHolder.initListener;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {

        // 获取配置信息
        {
            // Update-check step: submitSecureRequest shows the loading dialog and sends the
            // request, or posts 1001 at once when offline.
            submitSecureRequest(SdkConfig.getInstance().updateUrl, this.getText(R.StringIds.loading).toString(), "");
            // Carried by CfgCallback, which fills in what and obj only on error.
            final Message msg = this.handler.obtainMessage();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appid", SDK7477.getInstance().getAppId(this.activity));
            params.put("ts", "" + System.currentTimeMillis());
            // The sign is computed from the map as it stands, so only appid and ts are in it at
            // that point; a parameter that should be signed must be put before this line.
            params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(this.activity)));
            Call<ObjectBean<CfgBean>> call = httpService.getSdkstatus(params);
            call.enqueue(new CfgCallback(this, msg));

            final Message FCMMsg = handler.obtainMessage();
            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("appid", SDK7477.getInstance().getAppId(this.activity));
            params2.put("plateform", "android");
            // FCM-switch step; this request carries neither ts nor sign.
            Call<ObjectBean<SwitchBean>> FCMCall = httpService.FCMSwitch(params2);
            FCMCall.enqueue(new SwitchCallback(this, FCMMsg));

        }

        // Analytics step: initAnalytics posts 1000, either now or from the phone case of
        // onRequestPermissionsResult, which runs it even when permissions were refused.
        if (NetworkUtil.needsRuntimePermission()) {
            if (this.activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED
                    || this.activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || this.activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The rationale toast is checked for READ_PHONE_STATE only, not for the two
                // location permissions.
                if (this.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))
                    Util.showToastLong(this.activity, "Please grant the permission this time");
                this.requestPermissions(new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, this.requestCodePhone);
            } else {
                this.initAnalytics();
            }
        } else {
            this.initAnalytics();
        }

        // 小米、魅族检查悬浮窗权限
        if ("Xiaomi".equals(Build.MANUFACTURER) || "Meizu".equals(Build.MANUFACTURER)) {
            boolean allowed = true;
            // KitKat and later ask AppOpsManager; older versions test bit 0x8000000 of the
            // application flags, and an unset bit counts as not allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                allowed = checkSystemAlertOp(this.activity);
            } else if ((this.activity.getApplicationInfo().flags & 0x8000000) != 0x8000000) {
                allowed = false;
            }
            if (allowed) {
                this.handler.sendEmptyMessage(this.msgInitComplete);
            } else {
                // The step stays open until the tip's positive button posts 1000 through
                // InitDismissListener.
                MessageDialog messageDialog = new MessageDialog(this.activity);
                messageDialog.setTitleText(this.getString(R.StringIds.tips));
                messageDialog.setMessage(this.getString(R.StringIds.setFloatWindows));
                messageDialog.setPositiveListener(new InitDismissListener(this));
                messageDialog.show();
            }
        } else {
            this.handler.sendEmptyMessage(this.msgInitComplete);
        }
        // Written as -1 on every run; because handler messages are queued, this happens before any
        // step message is handled.
        Util.sharedPreferencesSave(this.activity, "7477_restartAppToSwitchAccount", -1);

        return this.rootView;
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

    /**
     * Sets up AnalyAgent with app id, TG key, channel and a device id, reports the version and
     * device counts, then posts 1000 to close the analytics step.
     */
    private void initAnalytics() {
        String appID = SDK7477.getInstance().getAppId(this.activity);
        String appKey = SDK7477.getInstance().getTGKey(this.activity);
        String channelID = SDK7477.getInstance().getChannel(this.activity);
        // The device id is generated once and cached under 7477_deviceUuid, so later runs reuse
        // it; an empty stored value causes a new one to be generated and saved.
        String deviceID = Util.getFromSharedPreferences(this.activity, "7477_deviceUuid", "");
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = NetworkUtil.getDeviceUuid(this.activity);
            Util.sharedPreferencesSave(this.activity, "7477_deviceUuid", deviceID);
        }
        AnalyAgent.getInstance().init(this.activity, appID, appKey, channelID, deviceID);
        AnalyAgent.getInstance().setDebug(SdkConfig.debugMode);
        AnalyAgent.getInstance().versionCount("190", "1.8.0");
        String imei = NetworkUtil.getDeviceId(this.activity);
        String mac = NetworkUtil.getMacAddress(this.activity);
        String sn = NetworkUtil.getSerialNumber(this.activity);
        AnalyAgent.getInstance().deviceCount(imei, mac, sn);
        this.handler.sendEmptyMessage(this.msgInitComplete);
    }

    /**
     * 检测系统悬浮窗口权限开启了没有
     *
     * @param context 调用上下文
     * @return true表示有权限，false表示没有权限
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkSystemAlertOp(Context context) {
        final String TAG = "InitFragment";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try { // 反射
                // checkOp is reached by reflection with (op, uid, package); outside a binder call
                // Binder.getCallingUid returns this process's own uid, so the app checks its own
                // permission.
                Class<?> clazz = Class.forName(ops.getClass().getName());
                Method method = clazz.getDeclaredMethod(
                        "checkOp", int.class, int.class, String.class);
                int op = 24; // OP_SYSTEM_ALERT_WINDOW定值为24
                int result = (Integer) method.invoke(ops, op, Binder.getCallingUid(),
                        context.getPackageName());
                Log.e(TAG, "0 invoke " + result);
                // Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all give
                // false.
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                // Any reflection failure falls through to false, so the caller shows the tip
                // dialog.
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        } else {
            Log.e(TAG, "Below API 19 cannot invoke!");
        }
        return false;
    }

    /**
     * Called from UpdateConfirmListener. With storage already granted it goes straight to
     * startSdkActivity; otherwise the storage case of onRequestPermissionsResult continues the
     * update step.
     */
    static void requestStoragePermission(InitFragment fragment) {
        if (fragment.activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (fragment.shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                Util.showToastLong(fragment.activity, "Please grant the permission this time");
            fragment.requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    fragment.requestCodeStorage);
        } else {
            fragment.startSdkActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case requestCodePhone: {
                // Indexes 0 to 2 follow the order of the request in createView, and an empty
                // result array short-circuits the check. A refusal only logs a warning, and
                // initAnalytics still runs, so the analytics step always posts 1000.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED
                        || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    this.logger.logWarn("missing permissions in initialization");
                }
                this.initAnalytics();
                break;
            }
            // A refusal posts 1000 with a text obj, so the update step counts as done without a
            // download; the handler does not log obj for 1000.
            case requestCodeStorage:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startSdkActivity();
                } else {
                    Message msg = this.handler.obtainMessage();
                    msg.obj = "not permission read write storage";
                    msg.what = this.msgInitComplete;
                    this.handler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void submitSecureRequest(String url, String message, String... args) {
        // Offline, the step is closed at once with 1001 and no request is sent; the Retrofit calls
        // in createView are still enqueued and report their own failures.
        if (NetworkUtil.isNetworkUnavailable(this.activity.getApplicationContext())) {
            Util.showToastShort(this.activity, this.getString(R.StringIds.networkException));
            Message msg = this.handler.obtainMessage();
            msg.obj = this.getString(R.StringIds.networkException);
            msg.what = this.msgInitError;
            this.handler.sendMessage(msg);
        } else {
            // Cancelling the loading dialog only dismisses it and posts nothing.
            if (Util.notEmpty(message))
                this.showLoading(message, new DialogCancelListener(this));
            Map<String, String> params = new HashMap<String, String>();
            // Only updateUrl and adsUrl are handled; any other url sends no request and posts
            // nothing.
            if (SdkConfig.getInstance().updateUrl.equals(url)) {
                params.put("appid", SDK7477.getInstance().getAppId(this.activity));
                params.put("ts", "" + System.currentTimeMillis());
                params.put("versionCode", "" + Util.getVersionCode(this.activity));
                String[] innerArgs = {"appid", "ts"};
                // getSign also receives innerArgs naming appid and ts; channel is put after the
                // sign is computed, so it is not in the map when getSign runs.
                params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(this.activity), innerArgs));
                params.put("channel", SDK7477.getInstance().getChannel(this.activity));
                // The url is also passed as the fourth argument, and onRequestSuccess routes on
                // whether its method argument equals updateUrl.
                this.getRequest(SdkConfig.getInstance().updateUrl, params, this, SdkConfig.getInstance().updateUrl);
            } else if (SdkConfig.getInstance().adsUrl.equals(url)) {
                params.put("appid", SDK7477.getInstance().getAppId(this.activity));
                params.put("webid", SdkConfig.getInstance().loginTypeUnameCode);
                params.put("type", SdkConfig.getInstance().loginTypePhoneCode);
                params.put("ts", "" + System.currentTimeMillis());
                params.put("sign", Util.getSign(params, SDK7477.getInstance().getAppKey(this.activity)));
                this.getRequest(SdkConfig.getInstance().adsUrl, params, this, SdkConfig.getInstance().adsUrl);
            }
        }
    }

    @Override
    public void onRequestSuccess(String method, Object obj) {
        super.onRequestSuccess(method, obj);
        this.dismissLoading();
        if (SdkConfig.getInstance().updateUrl.equals(method)) {
            try {
                @SuppressWarnings("unchecked")
                ObjectBean<UpdateBean> bean = (ObjectBean<UpdateBean>) obj;
                if (bean.getRet() == HttpService.OK) {
                    this.updateBean = bean.data;
                    // The Umeng key is saved before updateTime is parsed, so it is kept even when
                    // building the dialog fails.
                    Util.sharedPreferencesSave(this.activity, "7477_umengAppkey",
                            this.updateBean.getUmengAppKey());
                    UpdateBean updateBean = bean.data;
                    UpdateDialog updateDialog = new UpdateDialog(this.activity);
                    updateDialog.setVersionName(updateBean.getVersionName());
                    updateDialog.setFileSize(updateBean.getFileSize());
                    // getUpdateTime must be a decimal long string. A NumberFormatException is
                    // caught below, so the dialog is not shown and the step ends in an error.
                    updateDialog.setUpdateTime(DateUtil.formatDate(Long.parseLong(updateBean.getUpdateTime())));
                    updateDialog.setUpdateContent(updateBean.getUpdateContent());
                    updateDialog.setForceUpdate(updateBean.isForceUpdate());
                    updateDialog.setUpdateListener(new UpdateConfirmListener(this));
                    updateDialog.setCancelListener(new UpdateCancelListener(this));
                    // Any earlier holder tagged InitFragment is removed in the same transaction,
                    // so the child manager holds one update dialog; commitAllowingStateLoss lets
                    // the commit run after state was saved instead of throwing.
                    Fragment preFragment = this.getChildFragmentManager().findFragmentByTag("InitFragment");
                    FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
                    if (preFragment != null) ft.remove(preFragment);
                    DialogHolderFragment holderFragment = new DialogHolderFragment();
                    holderFragment.setDialog(updateDialog);
                    ft.add(holderFragment, "InitFragment");
                    ft.commitAllowingStateLoss();
                } else if (bean.getRet() == HttpService.NEWEST) {
                    this.handler.sendEmptyMessage(this.msgInitComplete);
                } else if (bean.getRet() == HttpService.VERSION_NOTSTART) {
                    this.handler.sendEmptyMessage(this.msgInitComplete);
                    this.logger.logWarn(method + '/' + bean.getMsg());
                } else {
                    // Any other ret ends the step as an error with obj set to "url/message".
                    Message msg = this.handler.obtainMessage();
                    msg.obj = method + '/' + bean.getMsg();
                    msg.what = this.msgInitError;
                    this.handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The update step still ends, as an error, so init is not left waiting.
                this.onRequestFail(method, e);
            }
        } else {
            // Responses for other urls, such as adsUrl, post no step message.
            SdkConfig.getInstance();
        }
    }

    @Override
    public void onRequestFail(String method, Object obj) {
        // Used both for request failures and for exceptions caught in onRequestSuccess; obj is
        // joined through toString, so a parse failure gives the update url, a slash, then the
        // NumberFormatException text.
        super.onRequestFail(method, obj);
        this.dismissLoading();
        Message msg = this.handler.obtainMessage();
        msg.obj = method + '/' + obj;
        msg.what = this.msgInitError;
        this.handler.sendMessage(msg);
    }

    /**
     * Opens SDKActivity on its DOWNLOAD page with updateBean, not cancelable, under request code
     * 1010, so the update step then ends in onActivityResult. Without a mounted SD card it shows a
     * warning whose button posts 1000 instead.
     */
    void startSdkActivity() {
        if (NetworkUtil.isSdcardMounted(this.activity)) {
            Intent intent = new Intent(this.activity, SDKActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("KEY_FMT_EXTRAS", this.updateBean);
            intent.putExtras(extras);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_POSITION", SDKActivity.DOWNLOAD);
            this.startActivityForResult(intent, 1010);
        } else {
            MessageDialog messageDialog = new MessageDialog(this.activity);
            messageDialog.setTitleText(this.activity.getString(R.StringIds.warn));
            messageDialog.setMessage(this.activity.getString(R.StringIds.noSdcard));
            messageDialog.setPositiveListener(new ActivityFailListener(this));
            messageDialog.show();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is compared with 1010; any other result code
        // posts no message, so the update step is not counted.
        if (resultCode == 1010) {
            this.handler.sendEmptyMessage(this.msgInitComplete);
        }
        // The overlay permission result is only logged and posts no step message.
        if (requestCode == this.requestCodeOverlay && Settings.canDrawOverlays(this.activity)) {
            this.logger.logInfo("授权悬浮球");
        }
    }

}
