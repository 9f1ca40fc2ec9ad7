/*
 * Declares a Retrofit interface of GET endpoints that are used to report events such as installs,
 * payments, logins, registrations and role info. Each method takes its query parameters as a
 * string map and returns a Call whose body is a BaseBean wrapping a DefaultBean. The paths are
 * relative, so Retrofit resolves them against the base URL the client is built with. The int
 * fields are status values that callers can compare results against.
 */
package com.lanrenia.sdk.analy.net;

import com.lanrenia.sdk.analy.bean.BaseBean;
import com.lanrenia.sdk.analy.bean.DefaultBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface CpsService {
    @GET("user/install")
    Call<BaseBean<DefaultBean>> deviceCount(@QueryMap Map<String, String> params);

    @GET("pay/paylog")
    Call<BaseBean<DefaultBean>> payCount(@QueryMap Map<String, String> params);

    @GET("user/login_trial")
    Call<BaseBean<DefaultBean>> touristCount(@QueryMap Map<String, String> params);

    @GET("user/register")
    Call<BaseBean<DefaultBean>> rgtCount(@QueryMap Map<String, String> params);

    @GET("user/logout")
    Call<BaseBean<DefaultBean>> logoutCount(@QueryMap Map<String, String> params);

    @GET("index/sdk")
    Call<BaseBean<DefaultBean>> versionCount(@QueryMap Map<String, String> params);

    @GET("user/login")
    Call<BaseBean<DefaultBean>> loginCount(@QueryMap Map<String, String> params);

    @GET("testapi")
    Call<BaseBean<DefaultBean>> testApi(@QueryMap Map<String, String> params);

    @GET("user/tryplay")
    Call<BaseBean<DefaultBean>> deviceLoginCount(@QueryMap Map<String, String> params);

    @GET("user/roleinfo_v1")
    Call<BaseBean<DefaultBean>> roleInfoUpload(@QueryMap Map<String, String> params);

    @GET("user/phoneLogin")
    Call<BaseBean<DefaultBean>> loginByPhone(@QueryMap Map<String, String> params);

    /**
     * Interface fields are implicitly public static final, so these are shared constants and hold
     * no per-implementation state.
     */
    int REQUEST_ILLEGAL = 404;
    int REQUEST_OK = 200;
    int PARAMS_LACK = -101;// 参数不足
    int SIGN_ERROR = -102;// signkey验证失败
    int INSTALL_EXIST = -103;// 安装包记录已存在
}
