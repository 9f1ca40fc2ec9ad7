/*
 * A Retrofit interface that describes the SDK's server endpoints, together with the integer result
 * codes the API returns. Each method is a GET whose parameter map becomes query-string pairs,
 * except appPay, which POSTs its map as a form-encoded body. Fixed paths resolve against the base
 * URL given to Retrofit, while defaultApi, userApi, h5forum and protocol take their target through
 * @Url, either absolute or relative to that base. RetrofitUtil.executeGet and executePost route
 * only some of these methods; the rest have no route there.
 */
package com.obsalio.net.retrofit;

import com.obsalio.bean.AdsBean;
import com.obsalio.bean.ArrayBean;
import com.obsalio.bean.CfgBean;
import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.GetCardBean;
import com.obsalio.bean.GiftbagBean;
import com.obsalio.bean.IDCardBean;
import com.obsalio.bean.NewsBean;
import com.obsalio.bean.NewsListBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.OrderInfoBean;
import com.obsalio.bean.SwitchBean;
import com.obsalio.bean.UpdateBean;
import com.obsalio.bean.UserBean;
import com.obsalio.bean.UserInfoBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HttpService {

    /**
     * API请求返回结果
     */
    int SYSTEM_BUSY = -1;//系统繁忙，请稍后再试

    /**
     * These are API result codes, separate from HTTP status. The callbacks in this package branch
     * only on HTTP status and never compare against these values.
     */
    int OK = 0; //请求成功
    int LACK_APPID = 1; //缺少AppID
    int LACK_APPINFO = 2; //缺少AppInfo
    int LACK_SIGN = 3; //缺少Sign
    int ILLEGAL_SIGN = 4; //参数签名验证未通过
    int LACK_ACN_PSD = 5; //缺少账号或者密码
    int NOTEXIST_ACN = 6;  //不存在该账号
    int LOCK_ACN = 7;  //账号已被锁定
    /**
     * ILLEGAL_ACN and ILLEGAL_ACN_PSD (10) carry the same message text but are separate values.
     */
    int ILLEGAL_ACN = 8; //账号或者密码错误
    int NOTEXIST_DEL_ACN = 9; //不存在该账号，已被删除
    int ILLEGAL_ACN_PSD = 10; //账号或者密码错误
    int ERROR_RELOGIN = 11; //请重新登录
    int ILLEGAL_STR_ACN = 12;
    int ILLEGAL_STR_PSD = 13;
    int ILLEGAL_STR_ACN_ = 14;
    int ACCOUNT_EXIST = 15;  //该帐号已存在
    int ILLEGAL_EMAIL = 16; //邮箱不正确
    int ILLEGAL_STR_EMAIL = 17;
    int EMAIL_EXIST = 18; //该邮箱已注册过账号
    int ERROR_PARAM = 19; //参数错误
    int LACK_ACNINFO = 20; //无法获取帐号信息，请重新登录
    int LACK_REQUESTTIME = 21; //缺少RequestTime
    int ILLEGAL_REQUESTTIME = 22; //RequestTime验证失败
    int LACK_UID = 23;
    /**
     * LACK_TOKEN (24) and LACK_TOKEN2 (38) are separate values, so a check on one does not catch
     * the other.
     */
    int LACK_TOKEN = 24;
    int ILLEGAL_TOKEN = 25; //令牌token非法
    int NEWEST = 26;
    int ILLEGAL_VERSION = 27;
    /**
     * The values jump from 27 to 35, and later to 38, 42 and 91. No codes in between are defined
     * here.
     */
    int VERSION_NOTSTART = 35; //客户端版本未开始
    int LACK_TOKEN2 = 38; //缺少令牌token
    /**
     * TOKEN_ERROR (42) is a different value from ILLEGAL_TOKEN (25), although both describe token
     * problems.
     */
    int TOKEN_ERROR = 42; //令牌token错误
    int AD_NOTEXIST = 91;//该广告位不存在/没有可用广告


    /**
     * 默认的业务类API
     */
    @GET
    Call<ObjectBean<DefaultBean>> defaultApi(@Url String url, @QueryMap Map<String, String> params);

    /**
     * 用户信息类API
     */
    @GET
    Call<ObjectBean<UserBean>> userApi(@Url String url, @QueryMap Map<String, String> params);

    /**
     * 论坛H5
     */
    @GET
    Call<ObjectBean<DefaultBean>> h5forum(@Url String url, @QueryMap Map<String, String> params);

    /**
     * 协议
     */
    @GET
    Call<ObjectBean<DefaultBean>> protocol(@Url String url, @QueryMap Map<String, String> params);

    /*----------------------   默认的业务类API -----------------------------------------------------*/

    /**
     * 充值接口
     * <p>
     * 该接口已废弃
     *
     * @param map HashMap
     */
     @Deprecated
     @GET("paysdk/sdkpay")
     Call<ObjectBean<DefaultBean>> recharge(@QueryMap Map<String, String> map);

    /**
     * SDK游戏支付接口
     *
     * @param map HashMap
     */
    @GET("pay")
    Call<ObjectBean<DefaultBean>> pay(@QueryMap Map<String, String> map);

    /**
     * Uses members/trial, while deviceLogin uses the separate path index/trialLogin. Both return
     * ObjectBean<UserBean>.
     */
    @GET("members/trial")
    Call<ObjectBean<UserBean>> touristEnter(@QueryMap Map<String, String> map);


    /**
     * The rgt* methods and register reach different paths, but all of them decode
     * ObjectBean<UserBean>.
     */
    @GET("index/oneKeyRegister")
    Call<ObjectBean<UserBean>> rgtByOnekey(@QueryMap Map<String, String> map);

    @GET("index/register_byphone")
    Call<ObjectBean<UserBean>> rgtByPhone(@QueryMap Map<String, String> map);

    @GET("members/registerByRealname")
    Call<ObjectBean<UserBean>> rgtByRname(@QueryMap Map<String, String> map);


    /**
     * The three active* methods share the ObjectBean<UserBean> result and differ only in path.
     */
    @GET("members/phoneActive")
    Call<ObjectBean<UserBean>> activeByPhone(@QueryMap Map<String, String> map);

    @GET("members/activeByRealname")
    Call<ObjectBean<UserBean>> activeByRname(@QueryMap Map<String, String> map);

    @GET("members/active")
    Call<ObjectBean<UserBean>> activeByUname(@QueryMap Map<String, String> map);

    /**
     * This path is separate from login's index/login, and executeGet has no branch for it.
     */
    @GET("members/loginByPhone")
    Call<ObjectBean<UserBean>> loginByPhone(@QueryMap Map<String, String> map);


    /**
     * 注册接口
     *
     * @param map HashMap
     */
    @GET("index/register")
    Call<ObjectBean<UserBean>> register(@QueryMap Map<String, String> map);

    /**
     * 登录接口
     *
     * @param map HashMap
     */
    @GET("index/login")
    Call<ObjectBean<UserBean>> login(@QueryMap Map<String, String> map);

    /**
     * 校验登录令牌接口
     *
     * @param map HashMap
     */
    @GET("members/checkLoginToken")
    Call<ObjectBean<DefaultBean>> checkToken(@QueryMap Map<String, String> map);

    /**
     * 绑定手机接口
     *
     * @param map HashMap
     */
    @GET("members/bind_phone")
    Call<ObjectBean<DefaultBean>> bindPhone(@QueryMap Map<String, String> map);

    /**
     * 身份认证接口
     *
     * @param map HashMap
     */
    @GET("members/bindIdcard")
    Call<ObjectBean<IDCardBean>> bindIDCard(@QueryMap Map<String, String> map);

    /**
     * sdk 重置密码
     *
     * @param map HashMap
     */
    @GET("members/reset_pwd")
    Call<ObjectBean<DefaultBean>> resetPwd(@QueryMap Map<String, String> map);

    /**
     * Still deprecated, yet executeGet routes SdkConfig's umengKeyUrl to it.
     */
    @GET("index/getUmengAppKey")
    @Deprecated()
    Call<ObjectBean<CfgBean>> getUmengKey(@QueryMap Map<String, String> map);

    /**
     * 更新用户信息
     *
     * @param map HashMap
     */
    @GET("members/update_userinfo")
    Call<ObjectBean<DefaultBean>> updateUserInfo(@QueryMap Map<String, String> map);

    /**
     * 获取游戏礼包
     *
     * @param map HashMap
     */
    @GET("members/get_libao")
    Call<ArrayBean<GiftbagBean>> getGiftBag(@QueryMap Map<String, String> map);

    /**
     * 修改密码
     *
     * @param map HashMap
     */
    @GET("members/update_pwd")
    Call<ObjectBean<DefaultBean>> updatePwd(@QueryMap Map<String, String> map);

    /**
     * 游戏用户随机码获取
     */
    @GET("members/get_card")
    Call<ObjectBean<GetCardBean>> getCardNum(@QueryMap Map<String, String> map);

    /**
     * 获取更新信息
     *
     * @param map HashMap
     */
    @GET("index/update")
    Call<ObjectBean<UpdateBean>> getUpgradeInfo(@QueryMap Map<String, String> map);

    /**
     * 获取广告位的广告 info
     *
     * @param map HashMap
     */
    @GET("game/ads")
    Call<ObjectBean<AdsBean>> getAdsInfo(@QueryMap Map<String, String> map);


    /**
     *  获取用户信息
     *
     * @param map HashMap
     */
    @GET("members/index")
    Call<ObjectBean<UserInfoBean>> getUserInfo(@QueryMap Map<String, String> map);

    /**
     * 获取站内信息
     *
     * @param map HashMap
     */
    @GET("members/getMessageList")
    Call<ObjectBean<NewsListBean>> getNews(@QueryMap Map<String, String> map);

    /**
     * 获取站内信息详情
     *
     * @param map HashMap
     */
    @GET("members/getMessageDetail")
    Call<ObjectBean<NewsBean>> getNewsDetail(@QueryMap Map<String, String> map);

    /**
     * 试玩登录
     *
     * @param map HashMap
     */
    @GET("index/trialLogin")
    Call<ObjectBean<UserBean>> deviceLogin(@QueryMap Map<String, String> map);

    /**
     * 下单接口
     *
     * @param map HashMap
     */
     @POST("pay/sdkpay")
     @FormUrlEncoded
     Call<ObjectBean<OrderInfoBean>> appPay(@FieldMap Map<String, String> map);

    /**
     * H5下单接口
     *
     * @param map HashMap
     */
     @GET("pay/onekeywap_begin_pay")
     Call<ObjectBean<OrderInfoBean>> wapPay(@QueryMap Map<String, String> map);


    /**
     * 获取验证码
     */
    @GET("index/sendMsmCode")
    Call<ObjectBean<DefaultBean>> sendSMSCode(@QueryMap Map<String, String> params);
    /**
     * 获取验证码 增强版
     */
    @GET("index/sendMsmCodeByUser")
    Call<ObjectBean<DefaultBean>> sendSMSByUser(@QueryMap Map<String, String> params);
    /**
     * 校验验证码
     */
    @GET("index/checkMsmCode")
    Call<ObjectBean<DefaultBean>> checkSMSCode(@QueryMap Map<String, String> params);
    /**
     * 校验验证码 增强版
     */
    @GET("index/checkMsmCodeByUser")
    Call<ObjectBean<DefaultBean>> checkSMSByUser(@QueryMap Map<String, String> params);

    /**
     * 获取SDK相关的状态
     */
    @GET("game/getSdkstatus")
    Call<ObjectBean<CfgBean>> getSdkstatus(@QueryMap Map<String, String> params);

    /**
     * 获取支付相关的状态
     */
    @GET("pay/wapSwitch")
    Call<ObjectBean<CfgBean>> getPaystatus(@QueryMap Map<String, String> params);
    /**
     * Decodes into SwitchBean, unlike getSdkstatus and getPaystatus, which return CfgBean.
     * executeGet has no branch for it.
     */
    @GET("pay/fcmSwitch")
    Call<ObjectBean<SwitchBean>> FCMSwitch(@QueryMap Map<String, String> params);

}
