/*
 * The entry point for SDK GET and POST requests. Callers pass a URL, a parameter map, a
 * RequestResultCallback and a tag, and executeGet or executePost picks the HttpService method and
 * typed callback class by comparing the URL with SdkConfig's configured URLs. Requests are
 * enqueued asynchronously, and on Android their callbacks run on the main thread, which is
 * Retrofit's default there. The typed callbacks log through mLog before they report to the
 * listener. The single instance is created lazily with double-checked locking on a volatile field.
 */
package com.obsalio.net.retrofit;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.obsalio.config.SdkConfig;
import com.obsalio.util.Logger;

public class RetrofitUtil{

    private final String TAG_LOG = "RetrofitUtil";
    /**
     * Package-private so that the callback classes can log through util.mLog.
     */
    final Logger mLog = Logger.create(TAG_LOG, "GameKit");
    private HttpService httpService;
    private static volatile RetrofitUtil instance;

    public static RetrofitUtil getInstance() {
        if (instance == null) {
            synchronized (RetrofitUtil.class){
                if (instance == null) {
                    instance = new RetrofitUtil();
                }
            }
        }
        return instance;
    }

    public HttpService getHttpService() {
        return httpService;
    }

    /**
     * Builds its own Retrofit with Retrofit's default OkHttp client, so RetrofitManager's 5 s and
     * 10 s timeouts do not apply to these requests.
     */
    private RetrofitUtil() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SdkConfig.getInstance().baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        httpService = retrofit.create(HttpService.class);
    }

    /**
     * A null callback, url or tag throws NullPointerException before anything is sent. The first
     * matching branch wins, and a url equal to none of the listed config values enqueues nothing,
     * so the listener is never called.
     */
    public <T> void executeGet(String url, Map<String,String> map, RequestResultCallback callback, String requestTag) {
        if(callback == null) {
            throw new NullPointerException("RetrofitCallback Can not be null");
        }
        if(url == null) {
            throw new NullPointerException("url Can not be null");
        }
        if(requestTag == null) {
            throw new NullPointerException("requestTag Can not be null");
        }
        // Most branches call a method with a fixed path and use url only to choose the branch. The
        // userApi and defaultApi branches instead send to url itself through @Url.
        if(SdkConfig.getInstance().updateUrl.equals(url)) {
            httpService.getUpgradeInfo(map).enqueue(new UpdateCallback(this,callback,requestTag));
        }else if(SdkConfig.getInstance().umengKeyUrl.equals(url)){
            httpService.getUmengKey(map).enqueue(new CfgCallback(this,callback,requestTag));
        }else if(SdkConfig.getInstance().registerUrl.equals(url)||SdkConfig.getInstance().loginUrl.equals(url)
                ||SdkConfig.getInstance().trialLoginUrl.equals(url)){
            // For example, a url equal to SdkConfig's loginUrl calls userApi(url, map), and the
            // ObjectBean<UserBean> result goes to a UserCallback.
            httpService.userApi(url, map).enqueue(new UserCallback(this,callback,requestTag));
        }else if(SdkConfig.getInstance().updatePwdUrl.equals(url)
                ||SdkConfig.getInstance().updateUserInfoUrl.equals(url)) {
            httpService.defaultApi(url, map).enqueue(new DefaultApiCallback(this,callback,requestTag));
        }else if(SdkConfig.getInstance().membersUrl.equals(url)) {
            httpService.getUserInfo(map).enqueue(new UserInfoCallback(this,callback,requestTag));
        }else if(SdkConfig.getInstance().libaoUrl.equals(url)) {
            httpService.getGiftBag(map).enqueue(new GiftbagCallback(this,callback,requestTag));
        }else if(SdkConfig.getInstance().adsUrl.equals(url)) {
            httpService. getAdsInfo(map).enqueue(new AdsCallback(this,callback,requestTag));
        }else if(SdkConfig.getInstance().sendMsmCodeUrl.equals(url)) {
            httpService. sendSMSCode(map).enqueue(new SendSmsCodeCallback(this,callback,requestTag));
        }else if(SdkConfig.getInstance().sendMsmCodeByUserUrl.equals(url)) {
            httpService. sendSMSByUser(map).enqueue(new SendSmsByUserCallback(this,callback,requestTag));
        }else if(SdkConfig.getInstance().checkMsmCodeByUserUrl.equals(url)) {
            httpService. checkSMSByUser(map).enqueue(new DefaultCallback(this,callback,requestTag));
        }else if(SdkConfig.getInstance().resetPwdUrl.equals(url)){
            httpService.resetPwd(map).enqueue(new ResetPwdCallback(this,callback, requestTag));
        }
    }

    /**
     * Checks tag, then callback, then url for null. Only payOneKeyUrl is handled, as a
     * form-encoded POST through appPay, and any other url sends nothing.
     */
    public void executePost (String url, Map<String,String> map, RequestResultCallback callback, String requestTag) {
        if(requestTag == null) {
            throw new NullPointerException("requestTag Can not be null");
        }
        if(callback == null) {
            throw new NullPointerException("RetrofitCallback Can not be null");
        }
        if(url == null) {
            throw new NullPointerException("url Can not be null");
        }
        if(SdkConfig.getInstance().payOneKeyUrl.equals(url)) {
            httpService.appPay(map).enqueue(new PayCallback(this, callback, requestTag));
        }
    }

    /**
     * obj is the decoded body on success and the Throwable on failure (an HttpException for a
     * non-2xx response).
     */
    public interface RequestResultCallback {

        /**
         * In the callbacks here, this is called only for HTTP 2xx. Other responses reach
         * onRequestFail.
         */
        void onRequestSuccess(String tag, Object obj);

        /**
         * tag is the requestTag passed to executeGet or executePost, unchanged, so one listener
         * can tell its requests apart.
         */
        void onRequestFail(String tag, Object obj);
    }
}
